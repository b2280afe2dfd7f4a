/*
 * Holds the recording box's ADC resolution and last status text in static volatile fields,
 * defaulting to 13 bits until update is called. update reduces any reported bit count to 16 or 13
 * and stamps the time, and isKnown relies on that stamp. center and toAdc16 derive the midpoint
 * and the 16-bit scaling from the current bit count.
 */
package com.alsanex.hardware;

/**
 * 录音盒能力的集中表述：ADC 位数与最近一次收到的状态文本。
 *
 * 未收到状态时保持默认位数；收到后按 adcBits() 自适应折算。
 */
public final class BoxCapability {

    /**
     * Static holder only; it is never instantiated.
     */
    private BoxCapability() {}

    /** 未收到 STATUS 时的默认 ADC 位数。 */
    public static final int DEFAULT_ADC_BITS = 13;

    private static volatile int adcBits = DEFAULT_ADC_BITS;
    /** 供诊断显示的一句原始状态文本。 */
    private static volatile String status = "";
    /** 上次收到 STATUS 的时间(毫秒)，0=从未收到。 */
    private static volatile long updatedAt = 0L;

    public static int adcBits() { return adcBits; }

    public static int center() {
        // Half of the full range: 65536/2 for 16 bits, 8192/2 for 13 bits.
        return adcBits >= 16 ? 32768 : 4096;
    }

    /** 是否已读到真实能力(false=仍是默认值)。 */
    public static boolean isKnown() { return updatedAt > 0; }

    public static String status() { return status; }

    public static long updatedAt() { return updatedAt; }

    /** 更新能力：adcBits=16 → 16 位，否则 13 位。 */
    public static void update(int adcBits, String statusText) {
        // Any value other than 16, such as 12 or 24, is stored as 13.
        BoxCapability.adcBits = (adcBits == 16) ? 16 : 13;
        BoxCapability.status = (statusText != null) ? statusText : "";
        // Wall-clock time is always positive, which is what isKnown tests.
        BoxCapability.updatedAt = System.currentTimeMillis();
    }

    /** 把按当前盒子 ADC 尺度的量折算到 16 位尺度(非 16 位时左移 3 位)。 */
    public static int toAdc16(int v) {
        // Multiplies by 8 below 16 bits: the 13-bit center 4096 becomes 32768.
        return adcBits < 16 ? (v << 3) : v;
    }

    /** 一句诊断文本。 */
    public static String describe() {
        // Appends a default-value note while no status has been received.
        return "" + adcBits + "" + center() + ""
                + (isKnown() ? "" : "，默认值（尚未收到盒子 STATUS）");
    }
}
