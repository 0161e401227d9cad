/*
 * Sets the build fingerprint, and for the device case the model too, through ShadowBuild, then
 * checks that EmulatorDetector() reports a generic SDK test-keys build as an emulator and a user
 * build signed with release keys as not one.
 */
package app.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import android.app.Application
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EmulatorDetectorTest {
    @Test
    fun genericBuildIsAnEmulator() {
        ShadowBuild.setFingerprint("generic/sdk/generic:15/AP3A/1:userdebug/test-keys")
        assertTrue(EmulatorDetector())
    }

    @Test
    fun realBuildIsNotAnEmulator() {
        ShadowBuild.setFingerprint("google/oriole/oriole:15/AP3A/1:user/release-keys")
        ShadowBuild.setModel("Pixel 6")
        assertFalse(EmulatorDetector())
    }
}
