package box;

// Stand-in for the practice box's Bluetooth LE side (the box is a device and can't be had): under
// Robolectric's Bluetooth shadows it advertises the box's service, offers the command
// characteristic (write) and the data characteristic (notify), hands the commands that the app
// writes to the caller, and notifies receipt JSON back on the data characteristic.

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class BlePeer {

    public static final UUID SERVICE = UUID.fromString("4fafc201-1fb5-459e-8fcc-c5c9c331914b");
    public static final UUID COMMAND = UUID.fromString("beb5483e-36e1-4688-b7f5-ea07361b26a9");
    public static final UUID DATA = UUID.fromString("beb5483e-36e1-4688-b7f5-ea07361b26a8");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(DATA,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private BluetoothGatt gatt;

    public BlePeer(String address, String name) {
        device = ShadowBluetoothDevice.newInstance(address);
        ((ShadowBluetoothDevice) Shadow.extract(device)).setName(name);
        service.addCharacteristic(new BluetoothGattCharacteristic(COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        data.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(data);
    }

    /** The box's advertisement (name and service UUID), which the scans that start after it see. */
    public void advertise() {
        byte[] name = device.getName().getBytes(StandardCharsets.UTF_8);
        byte[] uuid = new byte[16];
        long msb = SERVICE.getMostSignificantBits(), lsb = SERVICE.getLeastSignificantBits();
        for (int i = 0; i < 8; i++) {
            uuid[i] = (byte) (lsb >>> (8 * i));
            uuid[8 + i] = (byte) (msb >>> (8 * i));
        }
        byte[] record = new byte[2 + 16 + 2 + name.length];
        record[0] = 17;
        record[1] = 0x07; // complete list of 128-bit service UUIDs, little-endian
        System.arraycopy(uuid, 0, record, 2, 16);
        record[18] = (byte) (1 + name.length);
        record[19] = 0x09; // complete local name
        System.arraycopy(name, 0, record, 20, name.length);
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(record), -50, System.nanoTime()));
    }

    /** Accepts the app's GATT connection: offers the service and reports the link up. */
    public void accept() {
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        gatt = shadow.getBluetoothGatts().get(shadow.getBluetoothGatts().size() - 1);
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).addDiscoverableService(service);
        shadow.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** The last command that the app wrote, as text. */
    public String lastCommand() {
        byte[] b = ((ShadowBluetoothGatt) Shadow.extract(gatt)).getLatestWrittenBytes();
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    /** Notifies a receipt on the data characteristic. */
    @SuppressWarnings("deprecation")
    public void notify(String json) {
        data.setValue(json.getBytes(StandardCharsets.UTF_8));
        ((ShadowBluetoothGatt) Shadow.extract(gatt)).getGattCallback().onCharacteristicChanged(gatt, data);
    }
}
