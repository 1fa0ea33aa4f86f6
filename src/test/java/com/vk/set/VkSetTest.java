/*
 * Robolectric tests that start VkSetActivity with a "unity" command line and check which graphics
 * flag VkSet appends, plus the config and reason codes it records. Each test builds a fake device
 * first: Build fields, Vulkan system features, sensors and a GPU renderer name read through the
 * GLES10 shadow. launch() runs onCreate, which rewrites the intent extra, and VkSet's static
 * getters then report that launch's choice. Tests also drive the mark file, the force-OpenGL file,
 * the unity state file and copies of the GPU lists in the app's files dir.
 */
package com.vk.set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;
import android.os.Build;

import gpu.ShadowGLES10;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class VkSetTest {
    private Application app;
    /**
     * SDK_INT as it was before the test, so tearDown can restore it after tests overwrite the
     * static field by reflection.
     */
    private int sdkInt;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sdkInt = Build.VERSION.SDK_INT;
        // GetPhoneName joins these two values with a space, giving "Example Phone1", which the
        // allow and deny lists below match.
        ShadowBuild.setManufacturer("Example");
        ShadowBuild.setModel("Phone1");
    }

    @After
    public void tearDown() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
        // Clearing the property makes the GLES10 shadow answer the default "Adreno (TM) 740" in
        // the next test.
        System.clearProperty(ShadowGLES10.RENDERER_PROPERTY);
    }

    /** A Vulkan-capable phone: Vulkan 1.major.minor and the given number of sensors. */
    private void device(int minor, int sensors) {
        // The version packs major into bits 22 and up and minor into bits 12 to 21, so minor 3
        // gives 1 << 22 | 3 << 12, which VkSet reads back as level 1.3.
        feature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, PackageManager.FEATURE_VULKAN_HARDWARE_VERSION, 1 << 22 | minor << 12);
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Sensor types cycle through 1 to 10. Sensors are never removed within a test, so repeated
        // calls add to the count.
        for (int i = 0; i < sensors; i++) {
            shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(1 + i % 10));
        }
    }

    /**
     * Sets the boolean flag and also publishes a FeatureInfo with the version. For the Vulkan
     * level the flag and the info name differ; for the deqp level both are the same.
     */
    private void feature(String flag, String name, int version) {
        shadowOf(app.getPackageManager()).setSystemFeature(flag, true);
        FeatureInfo info = new FeatureInfo();
        info.name = name;
        info.version = version;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(info);
    }

    /** Starts the launcher activity as the engine does and returns the command line it keeps. */
    private String launch(String cmdLine) {
        Intent intent = new Intent().putExtra("unity", cmdLine);
        // setup() runs onCreate, which stores updateUnityCommandLineArguments' result back into
        // the same extra. That extra is what this method returns.
        return Robolectric.buildActivity(VkSetActivity.class, intent).setup().get().getIntent().getStringExtra("unity");
    }

    private File file(String name) {
        return new File(app.getFilesDir(), name);
    }

    private void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * VkSet keeps its config and reason in static state, so these checks describe the most recent
     * launch.
     */
    private void assertChoice(String expected, int config, int reason, String actual) {
        assertEquals(expected, actual);
        assertEquals(config, VkSet.GetConfig());
        assertEquals(reason, VkSet.GetReason());
    }

    @Test
    public void launcherAppendsVulkanForAListedGpu() {
        device(3, 20);

        // The flag is appended after a space to the existing arguments.
        assertChoice("-screen-fullscreen 1 -force-vulkan", VkSet.CONFIG_P, VkSet.REASON_NONE, launch("-screen-fullscreen 1"));
        assertEquals("Adreno (TM) 740", VkSet.GetDeviceGpu());
        assertEquals("Example Phone1", VkSet.GetPhoneName());
        assertEquals(1.3f, VkSet.GetVulkanLevel(), 0f);
        assertTrue(VkSet.CommandIsVulkan());
    }

    @Test
    public void eachDeviceCheckChoosesItsApi() throws IOException {
        // SDK 26 is rejected before any Vulkan feature is present, with REASON_API_LIMIT. SDK_INT
        // is restored straight after so the later checks run on the runner's SDK.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        assertChoice("-force-gles", VkSet.CONFIG_P, VkSet.REASON_API_LIMIT, launch(null));
        assertFalse(VkSet.CommandIsVulkan());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);

        assertChoice("-force-gles", VkSet.CONFIG_P, VkSet.REASON_VULKAN_VERSION_LIMIT, launch(""));
        // These two deqp values differ only in the last byte. The lower one (…|1) still fails with
        // a version limit, and the one above it (…|2) selects Vulkan with REASON_GOOGLE_REQ.
        feature(PackageManager.FEATURE_VULKAN_DEQP_LEVEL, PackageManager.FEATURE_VULKAN_DEQP_LEVEL, 2025 << 16 | 3 << 8 | 1);
        assertChoice("-force-gles", VkSet.CONFIG_P, VkSet.REASON_VULKAN_VERSION_LIMIT, launch(""));
        // Clearing the features keeps only one deqp level published at a time.
        shadowOf(app.getPackageManager()).clearSystemAvailableFeatures();
        feature(PackageManager.FEATURE_VULKAN_DEQP_LEVEL, PackageManager.FEATURE_VULKAN_DEQP_LEVEL, 2025 << 16 | 3 << 8 | 2);
        assertChoice("-force-vulkan", VkSet.CONFIG_P, VkSet.REASON_GOOGLE_REQ, launch(""));
        shadowOf(app.getPackageManager()).clearSystemAvailableFeatures();

        device(1, 15);
        // Vulkan 1.1 with 15 sensors is refused as an emulator. The next test passes with 16.
        assertChoice("-force-gles", VkSet.CONFIG_P, VkSet.REASON_EMULATOR, launch(""));
        assertEquals(1.1f, VkSet.GetVulkanLevel(), 0f);
        shadowOf(app.getPackageManager()).clearSystemAvailableFeatures();
        // The 15 sensors from the previous device remain, so this device has 16. The 1.0 level is
        // what makes it fall back.
        device(0, 1);
        assertChoice("-force-gles", VkSet.CONFIG_P, VkSet.REASON_VULKAN_VERSION_LIMIT, launch(""));
    }

    @Test
    public void gpuListsDecideOnACapableDevice() {
        device(1, 16);
        System.setProperty(ShadowGLES10.RENDERER_PROPERTY, "Mali-G57");
        assertChoice("-force-vulkan", VkSet.CONFIG_R, VkSet.REASON_NONE, launch(""));
        // A launch that chose Vulkan leaves the mark file behind, and the next launch sees it and
        // picks GLES with REASON_MARK_FILE.
        assertTrue(VkSet.MarkFileIsExists());
        assertChoice("-force-gles", VkSet.CONFIG_R, VkSet.REASON_MARK_FILE, launch(""));
        assertTrue(VkSet.DeleteMarkFileUseRFile());
        assertFalse(VkSet.MarkFileIsExists());

        System.setProperty(ShadowGLES10.RENDERER_PROPERTY, "Unlisted GPU");
        // A renderer on neither list gives CONFIG_NONE and GLES.
        assertChoice("-force-gles", VkSet.CONFIG_NONE, VkSet.REASON_NO_CONFIG, launch(""));
        assertFalse(VkSet.DeleteMarkFileUseRFile());
    }

    @Test
    public void forceOpenGlFileOverridesTheDevice() {
        device(3, 20);
        launch("");
        assertEquals("", VkSet.GetUnityCommand());
        // Creating returns false when the file already exists.
        assertTrue(VkSet.CreateForceOpenGlFile());
        assertFalse(VkSet.CreateForceOpenGlFile());
        assertTrue(VkSet.ForceOpenGlFileExists());
        // With the file present, the command reports "-force-gles", where it reported "" before
        // the file was created.
        assertEquals("-force-gles", VkSet.GetUnityCommand());

        // The force file wins over a device that otherwise gets Vulkan. The config is still
        // CONFIG_P, but the reason becomes REASON_FORCE.
        assertChoice("-a -force-gles", VkSet.CONFIG_P, VkSet.REASON_FORCE, launch("-a"));
        assertTrue(VkSet.DeleteForceOpenGlFile());
        assertFalse(VkSet.ForceOpenGlFileExists());
        assertEquals("-a -force-vulkan", launch("-a"));
    }

    @Test
    public void gpuListCopiesReplaceTheAssets() throws IOException {
        System.setProperty(ShadowGLES10.RENDERER_PROPERTY, "Mali-G57");
        launch("");
        File copy = file("vulkan_set/gpus_r.json");
        // Writes the bundled R list into vulkan_set/gpus_r.json under the files dir.
        VkSet.CopyPRFile(VkSet.gpu_R_FileName);
        assertTrue(copy.isFile());
        assertTrue(VkSet.ReadUnityFiles("vulkan_set/gpus_r.json"));

        // Overwriting the copy with enable false makes ReadUnityFiles report false for it.
        VkSet.WhiteFile(VkSet.gpu_R_FileName, "{\"versionName\":\"1.0.0\",\"enable\":false,\"devices\":{}}".getBytes(StandardCharsets.UTF_8));
        assertFalse(VkSet.ReadUnityFiles("vulkan_set/gpus_r.json"));
        launch("");
        assertTrue(copy.isFile());

        // A P copy named version 0.9 is removed by the launch. The disabled R copy stays, and
        // since its device map is empty, the Mali GPU ends with CONFIG_NONE.
        write(file("vulkan_set/gpus_p.json"), "{\"versionName\":\"0.9\",\"enable\":true,\"devices\":{}}");
        launch("");
        assertFalse(file("vulkan_set/gpus_p.json").exists());
        assertTrue(copy.isFile());
        assertEquals(VkSet.CONFIG_NONE, VkSet.GetConfig());
    }

    @Test
    public void checkVulkanDeviceAppliesEnableAllowAndDeny() {
        launch("");
        String gpu = "\"Adreno (TM) 740\"";
        assertTrue(VkSet.CheckVulkanDevice("{\"enable\":true,\"devices\":{" + gpu + ":{}}}"));
        assertFalse(VkSet.CheckVulkanDevice("{\"enable\":false,\"devices\":{" + gpu + ":{}}}"));
        // A missing "enable" counts as false.
        assertFalse(VkSet.CheckVulkanDevice("{\"devices\":{" + gpu + ":{}}}"));
        assertFalse(VkSet.CheckVulkanDevice("{\"enable\":true,\"devices\":{\"Other\":{}}}"));
        assertFalse(VkSet.CheckVulkanDevice("{\"enable\":true,\"devices\":{" + gpu + ":{\"deny\":[\"Example Phone1\"]}}}"));
        // When a phone is in both lists, allow wins over deny.
        assertTrue(VkSet.CheckVulkanDevice("{\"enable\":true,\"devices\":{" + gpu
                + ":{\"allow\":[\"Example Phone1\"],\"deny\":[\"Example Phone1\"]}}}"));
        // Truncated JSON returns false rather than throwing.
        assertFalse(VkSet.CheckVulkanDevice("{\"enable\":true,"));
    }

    @Test
    public void markFileAndUnityStateSteerTheNextLaunch() throws IOException {
        launch("");
        assertTrue(VkSet.CreateMarkFile());
        assertFalse(VkSet.CreateMarkFile());
        assertTrue(VkSet.DeleteMarkFile());
        assertFalse(VkSet.DeleteMarkFile());

        // The first call finds no mark file and creates one, so the second call returns true.
        assertFalse(VkSet.JudgeMarkFile());
        assertTrue(VkSet.MarkFileIsExists());
        assertTrue(VkSet.JudgeMarkFile());
        // An empty state file does not change the result.
        write(file("unity_state.txt"), "");
        assertTrue(VkSet.JudgeMarkFile());
        VkSet.WriteUnityState((byte) 1);
        // State 1 makes JudgeMarkFile return false and reset the state to 0, so the following call
        // returns true again.
        assertFalse(VkSet.JudgeMarkFile());
        assertEquals(0, VkSet.ReadUnityState());
        assertTrue(VkSet.JudgeMarkFile());
    }

    @Test
    public void pauseWritesTheUnityStateWhileEnabled() {
        launch("");
        // -1 means no state has been written yet.
        assertEquals(-1, VkSet.ReadUnityState());
        VkSet.WriteUnityState((byte) 5);
        assertEquals(5, VkSet.ReadUnityState());
        // Pause(true) writes 1 and Pause(false) writes 0.
        VkSet.Pause(true);
        assertEquals(1, VkSet.ReadUnityState());
        VkSet.Pause(false);
        assertEquals(0, VkSet.ReadUnityState());
        // Once disabled, Pause leaves the stored state at 0.
        VkSet.SetEnableState(false);
        VkSet.Pause(true);
        assertEquals(0, VkSet.ReadUnityState());
    }
}
