/*
 * Shows a fixed privacy-policy screen. onCreate inflates the layout, applies ThemeBar, wires the
 * back button to close the activity, and fills the content TextView with a string built in code.
 * No state is kept. The text is a single literal in code rather than a resource, so it is the same
 * in every device locale.
 */
package com.alsanex;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Holds no fields; all it shows comes from the layout and getPolicyText.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ThemeBar.apply and the findViewById calls, since both look
        // up views that exist only once it is inflated.
        setContentView(R.layout.activity_privacy_policy);
        ThemeBar.apply(this);

        // The method reference fits View.OnClickListener because finishActivity takes the clicked
        // View; tapping back ends this activity and returns to whichever screen launched it.
        findViewById(R.id.btnPolicyBack).setOnClickListener(this::finishActivity);
        // findViewById returns null if the inflated layout has no view with this id, and the
        // setText call below would then throw a NullPointerException.
        TextView tv = (TextView) findViewById(R.id.tvPolicyContent);
        // The string is rebuilt and set on every onCreate, including when the activity is
        // recreated after a rotation, so no saved state is needed.
        tv.setText(getPolicyText());
    }

    /**
     * Takes a View only to match the click-listener signature; the argument is ignored.
     */
    private void finishActivity(View v) {
        finish();
    }

    /**
     * Section breaks are blank lines made with double newlines. Because setText receives a plain
     * String, the bullet characters and double asterisks appear exactly as written rather than as
     * formatting. Editing the policy means editing this literal and rebuilding the app.
     */
    private String getPolicyText() {
        return "练伴pro 隐私政策\n\n"
            + "运营主体：示例科技\n"
            + "主体备案号：鲁ICP备0000000000号\n"
            + "服务备案号：鲁ICP备0000000000号-2A\n"
            + "最后更新日期：2026年9月16日\n\n"

            + "一、引言\n"
            + "欢迎使用练伴pro（以下简称\"本APP\"）。本APP是一款音乐练习辅助工具，为用户提供认谱、音准、节奏训练及练习评价服务。"
            + "我们深知个人信息对您的重要性，将按照法律法规要求，采取相应安全保护措施保护您的个人信息。\n\n"

            + "二、我们收集的信息\n"
            + "1. 注册信息：用户名、密码（加密存储）、昵称（用于账号登录和身份识别）\n"
            + "2. 练习数据：演奏评分、音高/节奏检测结果、练习时长和频率、练习曲目记录\n"
            + "3. 设备信息：APP版本号、手机型号、操作系统版本（用于兼容性优化和问题排查）\n"
            + "4. 订阅/激活信息：订阅状态、激活码（用于功能权限控制）\n\n"

            + "三、音频数据处理\n"
            + "本APP在练习时会通过麦克风实时采集音频数据用于音高和节奏分析。\n"
            + "• 音频数据仅在本地设备上实时处理，不上传服务器\n"
            + "• 实时分析完成后立即丢弃原始音频，仅保留评分结果\n"
            + "• 教师录制参考音频时，仅提取音高轮廓（约3KB），原始音频文件不保存\n"
            + "• 录音前会征得您的明确同意，并仅在您主动发起练习时录音\n\n"

            + "四、权限说明（与APP实际申请一致）\n"
            + "本APP仅申请实现功能所必需的权限，逐项说明如下：\n"
            + "• 麦克风（RECORD_AUDIO）：核心功能。用于练习时实时音高/节奏检测、录制参考音频。仅在您主动发起录音时使用。\n"
            + "• 网络（INTERNET / ACCESS_NETWORK_STATE）：用于登录、练习记录云端同步与会员服务。\n"
            + "• 蓝牙（BLUETOOTH / BLUETOOTH_ADMIN / BLUETOOTH_SCAN / BLUETOOTH_CONNECT / BLUETOOTH_ADVERTISE）：用于连接练伴pro智能硬件（可选，仅硬件用户需要）。\n"
            + "• 位置信息（ACCESS_FINE_LOCATION / ACCESS_COARSE_LOCATION）：仅用于蓝牙扫描发现练伴pro硬件盒子——Android系统要求扫描BLE设备需授予定位权限才能返回扫描结果；仅在用户主动连接硬件时申请，不采集/存储/上传任何位置信息。\n"
            + "• 通知（POST_NOTIFICATIONS）：用于练习提醒推送（可选，可关闭）。\n"
            + "• 精确闹钟（SCHEDULE_EXACT_ALARM）：用于按时触发练习提醒（可选）。\n"
            + "• 音频设置（MODIFY_AUDIO_SETTINGS）：用于调整录音/播放音频参数以提升检测准确度。\n"
            + "• 存储（READ/WRITE_EXTERNAL_STORAGE，Android 10及以下）：用于读取您主动选择的参考音频文件。Android 11及以上使用系统文件选择器，无需存储权限。\n"
            + "• 相机与照片（拍照识谱功能，可选，需您主动发起）：本APP**不申请 CAMERA 权限、不直接调用摄像头**，而是调用您手机上的**系统相机应用**由您自己按快门，或使用**系统相册选择器**由您主动选图——系统只把您选定的那一张照片交给我们，APP 无法自行拍照或读取其它照片。\n"
            + "该照片仅用于『识别成可练习的数字乐谱』这一用途：上传到我们的服务器完成识别后，**原始照片不在您的手机上留存**（预处理用的临时文件在识别发起前即删除），也不用于任何其它用途、不会分享给第三方。\n"
            + "定位权限仅用于蓝牙扫描连接练伴pro硬件盒子（Android BLE扫描的系统要求），不采集不使用位置信息。\n"
            + "您可在系统设置中随时关闭以上权限，关闭后相关功能将无法使用，但不影响其他功能。\n\n"

            + "五、未成年人保护\n"
            + "本APP面向音乐学习者（含未成年人）提供练习服务。我们特别重视未成年人个人信息保护：\n"
            + "• 未成年人应在监护人指导下使用本APP\n"
            + "• 我们仅收集提供服务所必需的最少信息\n"
            + "• 监护人可通过下方联系方式查询、更正、删除未成年人个人信息\n"
            + "• 若您是监护人且认为我们处理了不适当的未成年人信息，请联系我们，我们将及时处理\n\n"

            + "六、数据存储与安全\n"
            + "• 您的注册信息和练习记录存储在云端服务器\n"
            + "• 我们采用传输加密（HTTPS）和存储加密保护您的数据\n"
            + "• 我们不会将您的个人信息出售或分享给任何第三方\n"
            + "• 除非法律法规要求或经您授权，我们不会主动向任何机构提供您的数据\n\n"

            + "七、您的权利\n"
            + "您有权：\n"
            + "1. 查询、更正您的个人信息\n"
            + "2. 删除您的个人信息\n"
            + "3. 注销您的账号：在APP内\"设置-注销账号\"申请，提交后立即注销并清除全部数据（不可恢复）\n"
            + "4. 撤回同意：关闭相关权限或停止使用\n"
            + "5. 获取个人信息副本、要求解释说明\n\n"

            + "八、数据删除与账号注销\n"
            + "• 账号注销后，您的注册信息、练习记录、订阅信息、班级关系将立即删除，无法恢复\n"
            + "• 您也可通过下方联系方式申请删除特定数据\n\n"

            + "九、第三方服务\n"
            + "本APP在练习过程中可能使用以下第三方服务：\n"
            + "• 服务器乐谱识别服务（仅『拍照识谱』功能使用）：您拍/选的乐谱照片经加密上传至我们的服务器，用于识别为数字乐谱（MusicXML）；识别结果与质量提示会返回给您。识别用的供应商服务由我们以自己的账号调用，您的账号信息不会出现在该请求中；识别失败不消耗您的识别额度。原始照片在识别完成后即不再需要（留存口径见后续说明更新）。\n"
            + "上述服务仅在您主动使用相关功能时调用，我们不会主动共享您的个人信息。\n\n"

            + "十、联系我们\n"
            + "运营主体：示例科技\n"
            + "如对隐私政策有任何疑问、意见或建议，请联系：\n"
            + "邮箱：support@app.example\n"
            + "我们将在15个工作日内回复您。\n\n"

            + "十一、政策更新\n"
            + "我们可能适时更新本隐私政策。更新后的政策会在APP内公布并标注更新日期。"
            + "重大变更会通过弹窗或推送方式通知您。继续使用即表示您同意更新后的条款。\n";
    }
}
