/*
 * Reads and writes values over an Android Parcel in tagged fields, each laid out as a size int,
 * then an id int, then the payload. On the write side, startField reserves a header with a zero
 * size, and endField later goes back and stores the real size, so the two calls must bracket each
 * field's writes. On the read side, hasField walks the headers from position, jumping by each
 * stored size until it meets the wanted id. copy opens a nested reader over the same parcel that
 * shares the method and class caches.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import java.lang.reflect.Method;

import app.collection.CompactMap;
import app.text.StringConcat;

public final class ParcelImpl
extends ParcelBase {
    public final Parcel parcel;
    public final int parcelStart;
    public final int parcelEnd;
    /**
     * Offset of the next field header that hasField will read; it starts at parcelStart and
     * advances by whole field sizes.
     */
    public int position;
    /**
     * Id of the field being written, or -1 before the first startField, which tells endField there
     * is nothing to close.
     */
    public int currentFieldPos = -1;
    /**
     * Id taken from the last header hasField read; it stays -1 until the first header is read.
     */
    public int readFieldId = -1;
    public final String prefix;
    /**
     * Maps each written field id to the parcel offset of its header; a repeated id keeps only the
     * latest offset.
     */
    public final SparseIntArray fieldOffsets = new SparseIntArray();

    @Override
    public final ParcelImpl copy() {
        Parcel parcel = this.parcel;
        // If no header has been read, the nested reader ends where this one does; otherwise
        // position already points past the field just found, so the copy is bounded by that
        // field's end.
        ParcelImpl parcelImpl = new ParcelImpl(parcel, parcel.dataPosition(), this.position == this.parcelStart ? this.parcelEnd : this.position, StringConcat.concat(new StringBuilder(), this.prefix, "  "), this.readMethodCache, this.writeMethodCache, this.parcelizerCache);
        return parcelImpl;
    }

    public ParcelImpl(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new CompactMap<String, Method>(), new CompactMap<String, Method>(), new CompactMap<String, Class>());
    }

    public ParcelImpl(Parcel parcel, int parcelStart, int parcelEnd, String prefix, CompactMap<String, Method> readVersionedParcelMethod, CompactMap<String, Method> writeVersionedParcelMethod, CompactMap<String, Class> parcelizerCache) {
        super(readVersionedParcelMethod, writeVersionedParcelMethod, parcelizerCache);
        this.parcel = parcel;
        this.parcelStart = parcelStart;
        this.parcelEnd = parcelEnd;
        this.position = parcelStart;
        this.prefix = prefix;
    }

    @Override
    public final boolean readBoolean() {
        return this.parcel.readInt() != 0;
    }

    @Override
    public final byte[] readByteArray() {
        Parcel parcel = this.parcel;
        // A negative length is how writeByteArray marks null; any other length sizes the buffer
        // that Parcel.readByteArray fills.
        int length = parcel.readInt();
        if (length < 0) {
            return null;
        }
        byte[] byArray = new byte[length];
        parcel.readByteArray(byArray);
        return byArray;
    }

    @Override
    public final CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(this.parcel);
    }

    /** Skips forward through the field headers until the given field id is found. */
    @Override
    public final boolean hasField(int fieldId) {
        while (true) {
            if (this.position >= this.parcelEnd) {
                return this.readFieldId == fieldId;
            }
            int currentId = this.readFieldId;
            if (currentId == fieldId) {
                return true;
            }
            // Stops early when the current id's decimal text sorts after the wanted id's text:
            // current 5 with wanted 3 returns false. The starting id -1 sorts before any
            // non-negative id.
            if (String.valueOf(currentId).compareTo(String.valueOf(fieldId)) > 0) {
                return false;
            }
            Parcel parcel = this.parcel;
            parcel.setDataPosition(this.position);
            // The stored size includes the header, so adding it to position lands on the next
            // header, while the parcel is left at this field's payload.
            int fieldSize = parcel.readInt();
            this.readFieldId = parcel.readInt();
            this.position += fieldSize;
        }
    }

    @Override
    public final int readInt() {
        return this.parcel.readInt();
    }

    @Override
    public final <T extends Parcelable> T readParcelable() {
        ClassLoader classLoader = ParcelImpl.class.getClassLoader();
        return this.parcel.readParcelable(classLoader);
    }

    @Override
    public final String readString() {
        return this.parcel.readString();
    }

    @Override
    public final void startField(int fieldId) {
        this.endField();
        this.currentFieldPos = fieldId;
        this.fieldOffsets.put(fieldId, this.parcel.dataPosition());
        // Placeholder size, overwritten by endField once the payload length is known.
        this.writeInt(0);
        this.writeInt(fieldId);
    }

    @Override
    public final void writeBoolean(boolean value) {
        this.parcel.writeInt(value ? 1 : 0);
    }

    @Override
    public final void writeByteArray(byte[] byArray) {
        Parcel parcel = this.parcel;
        if (byArray != null) {
            parcel.writeInt(byArray.length);
            parcel.writeByteArray(byArray);
        } else {
            parcel.writeInt(-1);
        }
    }

    @Override
    public final void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, this.parcel, 0);
    }

    @Override
    public final void writeInt(int value) {
        this.parcel.writeInt(value);
    }

    @Override
    public final void writeParcelable(Parcelable parcelable) {
        Parcel parcel = this.parcel;
        parcel.writeParcelable(parcelable, 0);
    }

    @Override
    public final void writeString(String value) {
        this.parcel.writeString(value);
    }

    /** Writes the size of the open field into its header. */
    public final void endField() {
        int fieldId = this.currentFieldPos;
        if (fieldId >= 0) {
            int start = this.fieldOffsets.get(fieldId);
            Parcel parcel = this.parcel;
            int end = parcel.dataPosition();
            parcel.setDataPosition(start);
            // The size counts the header too: a header at offset 100 with a 12-byte payload ends
            // at 120 and stores 20.
            parcel.writeInt(end - start);
            parcel.setDataPosition(end);
        }
    }
}
