/*
 * Stands in for Unity under Robolectric. It fakes the device build, the Vulkan feature and
 * version, and a set of sensors. It then launches VkSetActivity with a command line and calls the
 * VkSet and Utility entry points in the order a game script would, printing each answer. The file
 * and pause calls are ordered so that each check runs against the state left by the calls before
 * it.
 */
package com.vk.set;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.hardware.SensorManager;

import com.valvito.utility.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

/**
 * Plays Unity's part under Robolectric: starts the game's launcher activity with a command line,
 * then makes the calls a game script makes and prints each result. The device is set by system
 * properties: gpu.renderer (default "Adreno (TM) 740"), vulkan.version (default 1.1) and
 * device.sensors (default 20).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void play() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowBuild.setManufacturer("Example");
        ShadowBuild.setModel("Phone1");
        // Splits "major.minor", so the default "1.1" becomes {"1","1"}. A value with no dot makes
        // vulkan[1] throw.
        String[] vulkan = System.getProperty("vulkan.version", "1.1").split("\\.");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_VULKAN_HARDWARE_LEVEL, true);
        FeatureInfo version = new FeatureInfo();
        version.name = PackageManager.FEATURE_VULKAN_HARDWARE_VERSION;
        // Packs the version the way Vulkan encodes versions: major<<22 | minor<<12. For 1.1 that
        // gives 4194304 + 4096 = 4198400.
        version.version = Integer.parseInt(vulkan[0]) << 22 | Integer.parseInt(vulkan[1]) << 12;
        shadowOf(app.getPackageManager()).addSystemAvailableFeature(version);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Sensor types cycle through 1..10, so the default 20 sensors give two of each type.
        for (int i = 0; i < Integer.getInteger("device.sensors", 20); i++) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(1 + i % 10));
        }

        // The "unity" extra carries the launch command line, which is read back and printed after
        // the activity starts.
        Intent intent = new Intent().putExtra("unity", "-screen-fullscreen 1");
        // setup() takes the activity through its start-up lifecycle before any VkSet query runs.
        VkSetActivity activity = Robolectric.buildActivity(VkSetActivity.class, intent).setup().get();
        System.out.println("command line: " + activity.getIntent().getStringExtra("unity"));
        System.out.println("GetConfig: " + VkSet.GetConfig());
        System.out.println("GetReason: " + VkSet.GetReason());
        System.out.println("GetDeviceGpu: " + VkSet.GetDeviceGpu());
        System.out.println("GetPhoneName: " + VkSet.GetPhoneName());
        System.out.println("GetVulkanLevel: " + VkSet.GetVulkanLevel());
        System.out.println("CommandIsVulkan: " + VkSet.CommandIsVulkan());

        Utility utility = Utility.getInstance();
        // The object and method names given here become the target of commonCallbackToUnity.
        // UtilityTest shows it printing GameManager.OnNativeMessage(...).
        utility.init(activity, activity, "GameManager", "OnNativeMessage");
        utility.commonCallbackToUnity("{\"event\":\"started\"}");
        System.out.println("checkNotifySetting: " + utility.checkNotifySetting());
        // Pause(true) runs first so that ReadUnityState reports the paused state.
        VkSet.Pause(true);
        System.out.println("Pause(true), ReadUnityState: " + VkSet.ReadUnityState());
        // The mark file is created, checked and then deleted in this order, so the existence and
        // judge queries run while the file is present.
        System.out.println("CreateMarkFile: " + VkSet.CreateMarkFile());
        System.out.println("MarkFileIsExists: " + VkSet.MarkFileIsExists());
        System.out.println("JudgeMarkFile: " + VkSet.JudgeMarkFile());
        System.out.println("DeleteMarkFileUseRFile: " + VkSet.DeleteMarkFileUseRFile());
        System.out.println("DeleteMarkFile: " + VkSet.DeleteMarkFile());
        System.out.println("CreateForceOpenGlFile: " + VkSet.CreateForceOpenGlFile());
        System.out.println("ForceOpenGlFileExists: " + VkSet.ForceOpenGlFileExists());
        // GetUnityCommand() runs after the force-OpenGL file is created and before it is deleted,
        // so it sees that file.
        System.out.println("GetUnityCommand(): " + VkSet.GetUnityCommand());
        System.out.println("DeleteForceOpenGlFile: " + VkSet.DeleteForceOpenGlFile());
    }
}
