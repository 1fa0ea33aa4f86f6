/*
 * Init runs with this activity first, and GetUnityCommand then rewrites the command line Unity is
 * launched with.
 */
package com.vk.set;

import com.unity3d.player.UnityPlayerActivity;

//游戏启动Activity：Unity读取启动参数前选择图形API
public class VkSetActivity extends UnityPlayerActivity
{
    @Override
    protected String updateUnityCommandLineArguments(String cmdLine) {
        VkSet.Init(this);
        return VkSet.GetUnityCommand(cmdLine);
    }
}
