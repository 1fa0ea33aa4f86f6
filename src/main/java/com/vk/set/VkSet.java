/*
 * Decides at startup whether Unity should run on Vulkan or OpenGL ES, and returns that choice as a
 * flag appended to an existing command-line string. Init must run first: it stores the activity
 * and the app's files directory, which every path and system query here depends on, then deletes
 * downloaded GPU lists whose versionName differs from the APK's. GetUnityCommand(String) then
 * gathers the GPU renderer, model, API level, dEQP level, Vulkan version and sensor count, and
 * walks a fixed order of checks. It records the matched list, the reason and the last flag in
 * static state that the getters expose. Marker files in the files directory let one run steer the
 * next: a force-OpenGL file, and a Vulkan mark file paired with a one-byte unity_state file that
 * Pause writes.
 */
package com.vk.set;

import android.content.Context;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//选择Unity启动使用的图形API（Vulkan / OpenGL ES）
public class VkSet
{
    /**
     * Gate for Pause. Init sets it true; SetEnableState(false) stops any further unity_state
     * writes.
     */
    private static boolean _enablePause;
    /**
     * Set by Init. The PackageManager, asset and sensor lookups below all go through this
     * activity, so Init must run before them.
     */
    private static UnityPlayerActivity unityPlayerActivity;
    /**
     * Base directory for the mark, state and force-OpenGL files and for the vulkan_set copies of
     * the GPU lists.
     */
    private static String _fileDirAbsolutePath;
    /**
     * Filled at the start of GetUnityCommand(String) before the lists are read, because
     * CheckVulkanDevice looks this renderer string up as a key under "devices".
     */
    private static String _gpustr;
    /**
     * "MANUFACTURER MODEL", compared exactly against the allow and deny entries of the matched
     * GPU.
     */
    private static String _phoneName = "";
    /**
     * Which list accepted the device: CONFIG_P, else CONFIG_R, else CONFIG_NONE. P wins when both
     * accept.
     */
    private static int _config;
    /**
     * Set on every GLES path and on the dEQP Vulkan path. On the P-list and unmarked-R Vulkan
     * paths it keeps its previous value, which is REASON_NONE after Init.
     */
    private static int _reason;

    /**
     * Devices below this API level get GLES unless the force-OpenGL file has already decided.
     */
    private static final int apiLevelLimit = 27;
    /**
     * -1 until GetUnityCommand(String) runs, and 0 when no Vulkan hardware feature is reported.
     */
    private static float vulkanLevel = -1;

    //初始化调用
    public static void Init(UnityPlayerActivity activity) {
        unityPlayerActivity = activity;
        _fileDirAbsolutePath = activity.getFilesDir().getAbsolutePath();
        _enablePause = true;
        _config = CONFIG_NONE;
        _reason = REASON_NONE;
        // Runs last because it needs the activity and files path stored just above.
        VkSet.RunVersionLogic();
    }

    private static final String unity_state_file = "unity_state.txt";
    private static final byte unity_state = 0;

    //判断Vulkan Mark文件
    public static boolean JudgeMarkFile() {
        // Returns true, meaning GLES for the R list, when the mark exists and unity_state is
        // missing, empty, or holds 0. A nonzero state is overwritten with 0 and gives false, so
        // Vulkan is kept once more. A missing mark is created and gives false. Any exception is
        // logged and gives false.
        boolean isMark = false;
        String path = _fileDirAbsolutePath + "/" + vulkanMarkFile;
        File markFile = new File(path);

        try {
            if (markFile.exists()) {
                Log.w(VkSet.logTag,"存在mark文件" + path);
                //存在这个文件 读取 unity_state 文件
                path = _fileDirAbsolutePath + "/" + VkSet.unity_state_file;
                File unity_state_file = new File(path);
                if (!unity_state_file.exists())//不存在 直接认为有标记
                {
                    isMark = true;
                }
                else
                {
                    // readFirstByte gives 0–255, or -1 for an empty file, so an empty file counts
                    // as marked.
                    int stateValue = VkSet.readFirstByte(unity_state_file);
                    if (stateValue < 0)
                    {
                        isMark = true;
                    }
                    else
                    {
                        Log.w(VkSet.logTag, "unity_state：" + stateValue);
                        if(stateValue != 0)//获取到非0写0
                        {
                            //清理掉这份文件
                            try (FileOutputStream fos = new FileOutputStream(unity_state_file, false)) {
                                // Writes a single 0 byte, so the next launch that finds the mark
                                // without a Pause(true) in between chooses GLES.
                                fos.write(0);
                            }
                            Log.w(VkSet.logTag, "写入unity_state 文件：" + 0);
                        }
                        else
                        {
                            isMark = true;
                        }
                    }
                }
            }
            else {
                // This branch logs the mark path; the state-file path is only assigned in the
                // other branch.
                markFile.createNewFile();
                Log.w(VkSet.logTag,"创建mark文件" + path);
            }
        } catch (Exception e) {
            Log.i(logTag,e.getMessage());
        }

        return isMark;
    }

    //创建Vulkan Mark文件
    public static boolean CreateMarkFile() {
        String path = _fileDirAbsolutePath + "/" + vulkanMarkFile;
        File markFile = new File(path);
        boolean addRes = false;
        try {
            // createNewFile returns false when the file already exists, so false here does not by
            // itself mean an I/O failure.
            addRes = markFile.createNewFile();
            Log.i(VkSet.logTag,"mark文件" + path + "创建状态" + addRes);
        } catch (IOException e) {
            Log.i(logTag,e.getMessage());
        }

        return addRes;
    }

    public static void WriteUnityState(byte value) {
        String path = _fileDirAbsolutePath + "/" + VkSet.unity_state_file;
        File unity_state_file = new File(path);
        try {
            if (!unity_state_file.exists()) {
                unity_state_file.createNewFile();
                Log.w(VkSet.logTag,"创建unity_state 文件" + path);
            }
            // Truncates and writes one byte; a negative byte such as -1 is stored as 0xFF.
            try (FileOutputStream fos = new FileOutputStream(unity_state_file, false)) {
                fos.write(value);
            }
            Log.w(VkSet.logTag,"设置 unity_state ：" + value);
        } catch (Exception e) {
            Log.i(logTag, e.getMessage());
        }
    }

    public static byte ReadUnityState() {
        String path = _fileDirAbsolutePath + "/" + VkSet.unity_state_file;
        File unity_state_file = new File(path);
        int stateValue = -1;
        try {
            // A missing file throws FileNotFoundException, which is caught and yields -1.
            stateValue = VkSet.readFirstByte(unity_state_file);
            if (stateValue >= 0)
            {
                Log.w(VkSet.logTag,"ReadUnityState unity_state：" + stateValue + "Path: " + path);
                // A stored 0xFF reads as 255 and casts back to -1, the same value returned for a
                // missing or empty file.
                return (byte)stateValue;
            }
        } catch (Exception e) {
            Log.i(logTag, e.getMessage());
        }

        return (byte)-1;
    }

    public static boolean MarkFileIsExists() {
        String path = _fileDirAbsolutePath + "/" + vulkanMarkFile;
        File markFile = new File(path);
        boolean exists = markFile.exists();
        Log.i(logTag,"mark文件" + path + "存在状态" + exists);
        return exists;
    }

    public static boolean DeleteMarkFile() {
        String path = _fileDirAbsolutePath + "/" + vulkanMarkFile;
        File markFile = new File(path);
        // delete returns false when the file was not there.
        boolean deleteRes = markFile.delete();
        Log.i(logTag,"mark文件" + path + "删除状态" + deleteRes);
        return deleteRes;
    }

    public static boolean DeleteMarkFileUseRFile() {
        boolean ret = false;
        // _config becomes CONFIG_R only in GetUnityCommand(String); before that call it is
        // CONFIG_NONE and nothing is deleted.
        if (_config == CONFIG_R) {
            ret = DeleteMarkFile();
        }
        return ret;
    }
    public static String GetUnityCommand(String arg) {
        // Must precede the list reads below, which match against these two values.
        _phoneName = Build.MANUFACTURER + " " + Build.MODEL;
        _gpustr = getGPURenderer();

        // Both lists are read and checked even when P accepts, so both results appear in the log.
        boolean resultP = VkSet.ReadUnityFiles(VkSet.innerPath + gpu_P_FileName);
        boolean resultR = VkSet.ReadUnityFiles(VkSet.innerPath + gpu_R_FileName);

        if(resultP) {
            _config = CONFIG_P;
        }
        else if(resultR) {
            _config = CONFIG_R;
        }
        else {
            _config = CONFIG_NONE;
        }

        //1.判断ForceOpenGL文件
        String vkPartCommand = GetUnityCommand();
        // Non-empty only when the force-OpenGL file exists; it overrides every device check that
        // follows.
        if(!vkPartCommand.isEmpty()) {
            _reason = REASON_FORCE;
            Log.i(logTag, "vkPartCommand :" + vkPartCommand);
            return VkSet.AppendCommandLineArgument(arg, vkPartCommand);
        }

        //2.判断设备
        int apiLevel = Build.VERSION.SDK_INT;
        String versionRelease = Build.VERSION.RELEASE;
        // Stored before the early returns, so GetVulkanLevel reflects this run whichever path is
        // taken.
        vulkanLevel = GetMaxVulkanVersion();

        Log.i(logTag, "apiLevel: " + apiLevel
        + "versionRelease: " + versionRelease
        + "resultP: " + resultP
        + " resultR: " + resultR
        + " vulkanLevel: " + vulkanLevel);

        if (apiLevel < apiLevelLimit) {
            Log.i(logTag, "apiLevel < apiLevelLimit");
            _reason = REASON_API_LIMIT;
            return VkSet.AppendCommandLineArgument(arg, VkSet.force_gles);
        }

        // 0 when the device reports no dEQP feature, which is always below the cutoff.
        int deqpLevel = VkSet.GetDeqpLevel();
        // encodeDate(2025,3,1) = 2025<<16 | 3<<8 | 1 = 132710400 + 768 + 1 = 132711169. Exactly
        // that date is not greater, so it falls through. Any later date forces Vulkan before the
        // Vulkan-version, emulator and list checks.
        if(deqpLevel > encodeDate(2025, 3, 1) ){
            //谷歌那边要求
            Log.i(logTag, "deqpLevel > 2025-03-01");
            _reason = REASON_GOOGLE_REQ;
            return VkSet.AppendCommandLineArgument(arg, VkSet.force_vulkan);
        }
        else{
            Log.i(logTag, "DEQP version: " + VkSet.parseDeqpDate(deqpLevel));
        }
        // vulkanLevel is a float promoted to double. A 1.1 device yields 1.1f ≈ 1.1000000238,
        // which is not below 1.1, while 1.0 is below and gets GLES.
        if (vulkanLevel < 1.1) {
            Log.i(logTag, "vulkanLevel < 1.1");
            _reason = REASON_VULKAN_VERSION_LIMIT;
            return VkSet.AppendCommandLineArgument(arg, VkSet.force_gles);
        }

        // Fewer than 16 sensors of any type counts as an emulator.
        boolean isEmulator = VkSet.isEmulatorBySensorCount();
        if(isEmulator) {
            Log.i(logTag, "isEmulator");
            _reason = REASON_EMULATOR;
            return VkSet.AppendCommandLineArgument(arg, VkSet.force_gles);
        }

        // A P-list device gets Vulkan without consulting the mark file.
        if (resultP) {
            Log.i(logTag, "resultP: true");
            return VkSet.AppendCommandLineArgument(arg, VkSet.force_vulkan);
        } else if (resultR) {
            // For the R list the choice rests on the mark file and unity_state left by earlier
            // runs.
            boolean isMark = VkSet.JudgeMarkFile();
            if (isMark) {
                Log.i(logTag, "VkSet.JudgeMarkFile: true");
                _reason = REASON_MARK_FILE;
                return VkSet.AppendCommandLineArgument(arg, VkSet.force_gles);
            } else {
                Log.i(logTag, "VkSet.JudgeMarkFile: false");
                return VkSet.AppendCommandLineArgument(arg, VkSet.force_vulkan);
            }
        } else {
            Log.i(logTag, "resultP: false , resultR: false");
            _reason = REASON_NO_CONFIG;
            return VkSet.AppendCommandLineArgument(arg, VkSet.force_gles);
        }
    }

    /**
     * Null before the first GetUnityCommand(String), and "" when the renderer query failed.
     */
    public static String GetDeviceGpu() {
        return _gpustr;
    }
    //写入文件
    public static void WhiteFile(String fileName, byte[] bytes) {
        // 使用绝对路径（带文件分隔符）
        File file = new File(VkSet._fileDirAbsolutePath + "/" + VkSet.innerPath, fileName);

        try {
            writeBytesAtomically(file, bytes);
            Log.i(VkSet.logTag,"File path :" + file.getAbsolutePath());
        } catch (IOException e) {
            Log.e(VkSet.logTag,e.getMessage());
        }
    }

    //判断设备是否支持
    public static boolean CheckVulkanDevice(String jsonString)
    {
        // Expected shape: {"enable": bool, "devices": {"<renderer>": {"allow": [names], "deny":
        // [names]}}}, where names are "MANUFACTURER MODEL" strings.
        final String allowField = "allow";
        final String denyField = "deny";
        final String deviceField = "devices";
        final String enableField = "enable";
        JSONObject gpuConfig;
        // 3. 解析JSON
        try {
            JSONObject rootObject = new JSONObject(jsonString);
            // getBoolean throws when "enable" is missing or not boolean; the catch below then
            // returns false.
            boolean isEnable = rootObject.getBoolean(enableField);
            if (!isEnable)
                return false;

            // A renderer absent from "devices" rejects the device before any list is read.
            JSONObject devicesObject = rootObject.getJSONObject(deviceField);
            // 获取指定GPU设备配置
            if (!devicesObject.has(_gpustr))
                return false;

            gpuConfig = devicesObject.getJSONObject(_gpustr);

            // 4. 检查allow列表
            JSONArray allowArray = gpuConfig.optJSONArray(allowField);
            boolean isAllowed = false;

            // Matching is exact and case-sensitive against _phoneName. A missing or empty allow
            // array simply leaves isAllowed false.
            if (allowArray != null && allowArray.length() > 0) {
                for (int i = 0; i < allowArray.length(); i++) {
                    if (allowArray.getString(i).equals(_phoneName)) {
                        isAllowed = true;
                        break;
                    }
                }
            }

            // 5. 如果allow列表中存在，直接返回true
            if (isAllowed) {
                return true;
            }
        } catch (JSONException e) {
            Log.e(VkSet.logTag, e.getMessage());
            return false;
        }

        // Errors from here on resolve to true, whereas errors in the first block resolve to false.
        try {
            // 6. 不在allow列表中，检查deny列表
            JSONArray denyArray = gpuConfig.optJSONArray(denyField);

            // The deny list is read only for devices not on the allow list, so a name on both
            // lists is accepted.
            if (denyArray != null && denyArray.length() > 0) {
                for (int i = 0; i < denyArray.length(); i++) {
                    if (denyArray.getString(i).equals(_phoneName)) {
                        return false; //phoneName存在于deny列表中，返回false
                    }
                }
            }
            // 7. 不在allow列表中，也不在deny列表中，返回true
            return true;

        } catch (JSONException e) {
            Log.e(VkSet.logTag, e.getMessage());
        }
        // 处理异常
        return true;
    }

    //获取GPU Render信息
    public static String getGPURenderer() {
        // Builds an off-screen EGL context with no surface just long enough to read GL_RENDERER,
        // then unbinds it and tears it down. Returns "" when no RGBA8888/depth-16 ES2 config
        // exists or on any exception.
        String gpuRenderer = "";
        try {
            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

            int[] version = new int[2];
            egl.eglInitialize(display, version);

            int[] configAttribs = {
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_NONE
            };

            int[] numConfigs = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            // Asks for at most one config; numConfigs reports how many matched.
            egl.eglChooseConfig(display, configAttribs, configs, 1, numConfigs);

            if (numConfigs[0] > 0) {
                EGLContext context = egl.eglCreateContext(display, configs[0], EGL10.EGL_NO_CONTEXT, null);
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, context);

                gpuRenderer = GLES10.glGetString(GLES10.GL_RENDERER);

                // Unbinds the context before destroying it, then terminates the display below.
                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroyContext(display, context);
            }

            egl.eglTerminate(display);
        } catch (Exception e) {
            Log.e(VkSet.logTag,e.getMessage());
        }

        return gpuRenderer;
    }

    /**
     * current_command is replaced on every AppendCommandLineArgument call, so this reflects the
     * most recent flag and is false before any call.
     */
    public static boolean CommandIsVulkan() {return current_command.equals(VkSet.force_vulkan);}

    public static String AppendCommandLineArgument(String org, String arg) {
        // Recorded before the empty checks, so an empty arg also resets CommandIsVulkan to false.
        VkSet.current_command = arg;
        Log.i(logTag,"arg: " + arg);
        if (arg == null || arg.isEmpty()) {
            return org;
        }
        if (org == null || org.isEmpty()) {
            return arg;
        }
        // Example: "-x" and "-force-gles" give "-x -force-gles"; a null or empty org gives just
        // the flag.
        return org + " " + arg;
    }

    public static float GetVulkanLevel() {
        return vulkanLevel;
    }

    public static String GetPhoneName() {
        return _phoneName;
    }

    private static int GetDeqpLevel()
    {
        int deqpLevel = 0;

        PackageManager pm = unityPlayerActivity.getPackageManager();
        if (pm != null)
        {
            // This feature's version field holds a date packed as year<<16 | month<<8 | day.
            if (pm.hasSystemFeature(PackageManager.FEATURE_VULKAN_DEQP_LEVEL))
            {
                // 遍历系统可用特性
                for (FeatureInfo feature : pm.getSystemAvailableFeatures())
                {
                    if (feature.name != null)
                    {
                        // Prefix match; the first matching feature is used.
                        if (feature.name.startsWith(PackageManager.FEATURE_VULKAN_DEQP_LEVEL))
                        {
                            // 直接使用version值（整数编码的日期）
                            deqpLevel = feature.version;
                            Log.i(VkSet.logTag, "version: " + feature.version);
                            break; // 找到后直接退出循环
                        }
                    }
                }
            }
        }
        return deqpLevel;
    }

    /**
     * 解析Android兼容性定义文档编码的DEQP版本日期
     * 编码规则：高16位=年份，中间8位=月份，低8位=日期
     */
    private static String parseDeqpDate(int version) {
        // Example: 132711169 gives year 2025, month 3, day 1, formatted "2025-03-01". A level of 0
        // gives "0000-00-00".
        int year = (version >> 16) & 0xFFFF;  // 高16位：年份
        int month = (version >> 8) & 0xFF;    // 中间8位：月份
        int day = version & 0xFF;             // 低8位：日期

        return String.format("%04d-%02d-%02d", year, month, day);
    }

    private static float GetMaxVulkanVersion() {
        PackageManager pm = unityPlayerActivity.getPackageManager();
        // Stays 0 when neither Vulkan hardware feature exists or no version feature is listed.
        float version = 0.0f;
        if (pm != null) {
            if (pm.hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_COMPUTE)
                    || pm.hasSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL)) {
                // 遍历系统可用特性
                for (FeatureInfo feature : pm.getSystemAvailableFeatures()) {
                    if (feature.name != null) {
                        if (feature.name.startsWith(PackageManager.FEATURE_VULKAN_HARDWARE_VERSION)) {
                            // 高10位为主版本号，其后10位为次版本号
                            int integer = feature.version >> 22;
                            int decimal = (feature.version >> 12) & 0x3FF;
                            version = combineIntegerAndDecimal(integer, decimal);
                            break;
                        }
                    }
                }
                Log.i(VkSet.logTag,"version: " + version);
            }
        }
        return version;
    }

    /**
     * Appends the minor number as the digits after the point: (1,3) gives 1 + 3·0.1 = 1.3, and
     * (1,12) gives 1 + 12·0.01 = 1.12.
     */
    private static float combineIntegerAndDecimal(int integer, int decimal) {
        // 获取小数位的位数[1,4](**不可以为0否则会整数/小数连接不上**)
        int decimalDigits = getDigitCount(decimal);

        // 整数部分加上按位数缩放后的小数部分
        return integer + (decimal * (float)Math.pow(10, -decimalDigits));
    }

    // 辅助方法：计算整数的位数
    private static int getDigitCount(int number) {
        // log10(0) is negative infinity, so zero is handled here; (1,0) then yields 1.0.
        if (number == 0) return 1;
        // Example: 12 gives log10 ≈ 1.08, truncated to 1, plus 1, so 2 digits.
        return (int) Math.log10(number) + 1;
    }

    public static boolean isEmulatorBySensorCount() {
        SensorManager sensorManager = (SensorManager) unityPlayerActivity.getSystemService(Context.SENSOR_SERVICE);
        List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ALL);
        int sensorCount = sensorList.size();
        Log.i(VkSet.logTag,"sensorCount：" + sensorCount);
        return sensorCount < 16;
    }

    public static boolean ReadUnityFiles(String unityFile) {
        // 路径处理要以第一个读到为准
        String unityPath = _fileDirAbsolutePath + "/" + unityFile;
        File file = new File(unityPath);
        Log.i(logTag, "unityPath: " + unityPath + "unityFile.exists: " + file.exists() + " unityFile.isFile: " + file.isFile());
        // If the file exists but reading or parsing fails, the catch returns false without trying
        // the asset.
        if (file.exists() && file.isFile())//yes
        {
            try (FileInputStream fis = new FileInputStream(file)) {
                Log.i(logTag,"read from unityPersistentPath");
                String res = readUtf8( fis);
                return VkSet.CheckVulkanDevice(res);
            } catch (Exception e) {
                Log.e(VkSet.logTag,e.getMessage());
            }
        } else//no
        {
            // Asset fallback; a missing asset throws, is logged, and yields false.
            AssetManager assetManager = unityPlayerActivity.getAssets();
            try (InputStream inputStream = assetManager.open(unityFile);) {
                Log.i(logTag,"read from unityStreamingPath");
                String res = readUtf8( inputStream);
                return VkSet.CheckVulkanDevice(res);
            } catch (Exception e) {
                Log.e(VkSet.logTag,e.getMessage());
            }
        }

        return false;
    }

    /**
     * Lives directly in the files directory, not under vulkan_set.
     */
    private static final String forceOpenGlFile = "forceOpenGlFile.txt";

    public static final String gpu_P_FileName = "gpus_p.json";
    public static final String gpu_R_FileName = "gpus_r.json";
    public static final String vulkanMarkFile = "vulkanMark.txt";

    public static final String force_gles = "-force-gles";
    public static final String force_vulkan = "-force-vulkan";


    public static final String logTag = "VKQUALITY";

    /**
     * Same subfolder name in the APK assets and under the files directory.
     */
    public static final String innerPath = "vulkan_set/";

    /**
     * Last flag passed to AppendCommandLineArgument; read by CommandIsVulkan.
     */
    private static String current_command = "";

    //配置
    public static final int CONFIG_NONE = 0;
    public static final int CONFIG_P = 1;
    public static final int CONFIG_R = 2;

    //原因
    public static final int REASON_NONE = 0;
    public static final int REASON_FORCE = 1;
    public static final int REASON_NO_CONFIG = 2;
    public static final int REASON_API_LIMIT = 3;
    public static final int REASON_VULKAN_VERSION_LIMIT = 4;
    public static final int REASON_EMULATOR = 5;
    public static final int REASON_MARK_FILE = 6;
    public static final int REASON_GOOGLE_REQ = 7;

    public static int GetConfig() {return _config;}
    public static int GetReason() {return _reason;}

    public static void SetEnableState(boolean enablePause) {_enablePause = enablePause;}

    //后台
    public static void Pause(boolean jsPause) {
        if (!_enablePause) {
            return;
        }
        // Paused writes 1 and resumed writes 0. The value last written when the process ends
        // decides JudgeMarkFile on the next R-list launch: 1 keeps Vulkan once, 0 means GLES.
        byte state = (byte) (jsPause ? 1 : 0);
        VkSet.WriteUnityState( state);
    }

    // 创建open gl文件
    public static boolean CreateForceOpenGlFile() {
        String path = _fileDirAbsolutePath + "/" + forceOpenGlFile;
        File markFile = new File(path);
        boolean addRes = false;
        try {
            // Returns false when the file already exists.
            addRes = markFile.createNewFile();
            Log.i(VkSet.logTag,"forceOpenGl文件" + path + "创建状态" + addRes);
        } catch (IOException e) {
            Log.i(logTag,e.getMessage());
        }

        return addRes;
    }

    // 删除open gl文件
    public static boolean DeleteForceOpenGlFile() {
        String path = _fileDirAbsolutePath + "/" + forceOpenGlFile;
        File markFile = new File(path);
        boolean deleteRes = markFile.delete();
        Log.i(logTag,"forceOpenGl文件" + path + "删除状态" + deleteRes);
        return deleteRes;
    }

    // 判断open gl文件
    public static boolean ForceOpenGlFileExists() {
        String path = _fileDirAbsolutePath + "/" + forceOpenGlFile;
        File markFile = new File(path);
        boolean exists = markFile.exists();
        Log.i(logTag,"forceOpenGl文件" + path + "存在状态" + exists);
        return exists;
    }

    /**
     * Unlike the one-argument overload, returns "-force-gles" when the force file exists and ""
     * otherwise, without touching _config, _reason or current_command.
     */
    public static String GetUnityCommand() {
        String ret = "";

        String path = _fileDirAbsolutePath + "/" + forceOpenGlFile;
        File f = new File(path);
        if (f.exists()) {
            Log.i(logTag,"forceFile  存在路径： " + path);
            ret = VkSet.force_gles;
        }

        return ret;
    }

    public static void CopyPRFile(String file) {
        AssetManager assetManager = unityPlayerActivity.getAssets();
        try {
            String inPath = VkSet.innerPath + file;
            try (InputStream inputStream = assetManager.open(inPath);) {
                byte[] bytes = VkSet.readAllBytes(inputStream);
                VkSet.WhiteFile(file, bytes);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //版本比较逻辑
    public static void RunVersionLogic() {
        // 1. 获取APK版本号
        String apkVersion = GetApkVersionName();

        // Without an APK version, stored copies are kept as they are.
        if(apkVersion.isEmpty()) {
            Log.i(VkSet.logTag,"versionName.isEmpty 跳过版本比对阶段");
            return;
        }

        // Only the copies under the files directory are checked; the APK assets remain as the
        // fallback.
        String rPath = VkSet._fileDirAbsolutePath + "/" + VkSet.innerPath + VkSet.gpu_R_FileName;
        String pPath = VkSet._fileDirAbsolutePath + "/" + VkSet.innerPath + VkSet.gpu_P_FileName;

        // The two files are handled independently; one failing does not affect the other.
        ProcessGpuFile(rPath, apkVersion);
        ProcessGpuFile(pPath, apkVersion);
    }

    /**
     * 获取当前APK的版本名称
     */
    private static String GetApkVersionName() {
        try
        {
            PackageInfo pkgInfo = unityPlayerActivity.getPackageManager().getPackageInfo(unityPlayerActivity.getPackageName(), 0);
            // Returned as the package manager reports it; any lookup exception is logged and gives
            // "".
            return pkgInfo.versionName;
        }
        catch (Exception e)
        {
            Log.e(VkSet.logTag,e.getMessage());
        }
        return "";
    }

    /**
     * 处理GPU配置文件，比较版本并可能删除文件
     */
    private static String ProcessGpuFile(String filePath, String apkVersion) {
        // Returns the file's versionName, or "" when the file is missing or unreadable;
        // RunVersionLogic ignores the result.
        String jsonVersion = "";
        File file = new File(filePath);

        try {
            if (file.exists()) {
                // 读取JSON文件内容
                try (FileInputStream fis = new FileInputStream(file)) {
                    String content = readUtf8(fis);

                    // 解析JSON获取versionName
                    JSONObject jsonObject = new JSONObject(content);
                    // getString throws when "versionName" is missing; the catch logs it and the
                    // file is kept.
                    jsonVersion = jsonObject.getString("versionName");

                    // 比较版本号
                    if (!jsonVersion.equals(apkVersion)) {
                        // 版本不一致，删除文件
                        file.delete();
                        Log.w(VkSet.logTag,"文件versionName：" + jsonVersion
                                + "与apkVersion: " + apkVersion + " 不相同删除文件" + filePath);
                    }
                }
            } else {
                Log.w(VkSet.logTag,"文件：" + filePath + "不存在");
            }
        } catch (Exception e) {
            Log.e(VkSet.logTag,e.getMessage());
        }

        return jsonVersion;
    }

    private static int encodeDate(int year, int month, int day) {
        // Inverse of parseDeqpDate, used to build the dEQP cutoff.
        return (year << 16) | (month << 8) | day;
    }

    private static int readFirstByte(File file) throws IOException {
        try (FileInputStream fis = new FileInputStream(file)) {
            // Returns 0–255 for the first byte or -1 when the file is empty.
            return fis.read();
        }
    }

    private static String readUtf8(InputStream inputStream) throws IOException {
        byte[] bytes = readAllBytes( inputStream);
        return new String(bytes, "UTF-8");
    }

    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        // Reads in 8192-byte chunks until read returns -1.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = inputStream.read(buffer)) != -1) {
            if (read > 0) {
                byteStream.write(buffer, 0, read);
            }
        }
        return byteStream.toByteArray();
    }

    private static void writeBytesAtomically(File target, byte[] data) throws IOException {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            if (!parent.mkdirs()) {
                throw new IOException("无法创建目录: " + parent.getAbsolutePath());
            }
        }

        // The temp file sits in the target's own directory so the rename stays within one
        // filesystem. createTempFile requires the prefix, here the target name, to be at least
        // three characters.
        File temp = File.createTempFile(target.getName(), ".tmp", parent);
        try {
            try (FileOutputStream os = new FileOutputStream(temp, false)) {
                os.write(data);
                os.flush();
                // sync pushes the bytes to storage before the rename makes them visible under the
                // target name.
                os.getFD().sync();
            }
            // Renaming over the target replaces any existing copy, so readers see either the old
            // file or the complete new one.
            if (!temp.renameTo(target)) {
                throw new IOException("无法替换文件: " + target.getAbsolutePath());
            }
        } finally {
            // After a successful rename the temp file no longer exists, so only a leftover from a
            // failed write is removed here.
            if (temp.exists() && !temp.delete()) {
                Log.w(logTag,"临时文件删除失败: " + temp.getAbsolutePath());
            }
        }
    }
}
