/*
 * Decides whether to do nothing, adopt the server's instrument id or push the local one, using
 * both ids, both timestamps and a flag for unpushed local edits. The single static decide method
 * holds no state between calls. It returns a Decision whose final fields carry the action code,
 * the id to apply or send, and a readable reason.
 */
package com.alsanex;

/**
 * 器械选择同步判定：根据本地与服务端的器械 id、修改时间以及本地是否存在未上报改动，
 * 决定采纳服务端、上报本地或不做任何动作。判定收敛在一个纯静态方法上。
 *
 * 判定语义：
 *  - 服务端无记录（serverTime<=0）：本地已选 → 上报；本地也没有 → 不动。
 *  - 服务端有记录（serverTime>0）：
 *      * 本地无未上报改动 → 与服务端一致则不动，否则采纳服务端。
 *      * 本地有未上报改动 → 两个时间都有效且服务端修改更晚则采纳服务端；
 *        否则上报本地（本地为空即上报清空）。
 */
public final class InstrumentSyncPolicy {

    /**
     * These are the codes stored in Decision.action, and decide only ever produces one of these
     * three values.
     */
    public static final int ACTION_NONE = 0;
    public static final int ACTION_ADOPT_SERVER = 1;
    public static final int ACTION_PUSH_LOCAL = 2;

    private InstrumentSyncPolicy() {}

    /**
     * 纯决策：根据本地器械id与修改时间、本地是否存在未上报改动、服务端器械id与时间，返回应采取的动作。
     *
     * @param localInstrumentId  本地当前 instrument_id（可空，可为显式清空）
     * @param localModifiedTime  本地器械最后修改时间戳；<=0 表示无有效时间
     * @param hasUnpushedLocal   本地是否存在尚未上报服务端的改动
     * @param serverInstrumentId 服务端器械 id（可空）
     * @param serverTime         服务端器械最后修改时间戳；<=0 表示服务端无记录
     */
    public static Decision decide(
            String localInstrumentId,
            long localModifiedTime,
            boolean hasUnpushedLocal,
            String serverInstrumentId,
            long serverTime) {
        String local = InstrumentProfile.normalizeId(localInstrumentId);
        String server = InstrumentProfile.normalizeId(serverInstrumentId);
        // A non-positive server time means the server has no record, whatever serverInstrumentId
        // holds.
        boolean serverHas = serverTime > 0;

        if (!serverHas) {
            if (local.length() > 0) {
                return new Decision(ACTION_PUSH_LOCAL, local, "服务端无记录，上报本地选择");
            }
            return new Decision(ACTION_NONE, "", "服务端无记录且本地为空，无需同步");
        }

        if (!hasUnpushedLocal) {
            // Equality is checked on the normalized ids, not on the raw arguments.
            if (local.equals(server)) {
                return new Decision(ACTION_NONE, "", "本地与服务端一致");
            }
            return new Decision(ACTION_ADOPT_SERVER, server,
                    "本地无未上报改动但与服务端不同 ⇒ 判定为另一设备后改，采纳服务端");
        }

        // 本地存在未上报改动（含"显式清空"），执行"不落后"硬闸门。
        if (serverTime > 0 && localModifiedTime > 0 && serverTime > localModifiedTime) {
            // 服务端更晚 → 采纳服务端。
            return new Decision(ACTION_ADOPT_SERVER, server,
                    "本地有未上报改动，但服务端修改更晚 ⇒ 采纳服务端");
        }
        // Reached when either time is non-positive or the local time is not older. For example,
        // local 200 and server 200 pushes the local id, while local 0 with any server time also
        // lands here because the gate above needs both times positive.
        if (local.length() > 0) {
            return new Decision(ACTION_PUSH_LOCAL, local, "本地有未上报改动且不落后 ⇒ 上报本地");
        }
        // 本地为空且有未上报改动：上报清空。
        return new Decision(ACTION_PUSH_LOCAL, "", "本地显式清空且未上报 ⇒ 上报清空");
    }

    /**
     * For NONE the value is "", for adopt it is the server id, and for push it is the local id, or
     * "" when an explicit clear is being pushed.
     */
    public static final class Decision {
        public final int action;
        public final String value;
        public final String reason;

        public Decision(int action, String value, String reason) {
            this.action = action;
            this.value = value;
            this.reason = reason;
        }

        public boolean isAdopt() { return action == ACTION_ADOPT_SERVER; }
        public boolean isPush() { return action == ACTION_PUSH_LOCAL; }
        public boolean isNone() { return action == ACTION_NONE; }
    }
}
