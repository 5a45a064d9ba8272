// Stand-in for skin-support (not served by any registry): only the members this app calls.
package skin.support.load

import android.content.Context
import java.io.File
import skin.support.SkinCompatManager
import skin.support.content.res.SkinCompatResources

/**
 * Loads a skin file (an apk holding resources) from [getSkinPath]. A missing file fails the load;
 * a file that is no readable package leaves the app's own resources in use.
 */
abstract class SkinSDCardLoader : SkinCompatManager.SkinLoaderStrategy {
    abstract fun getSkinPath(context: Context?, skinName: String): String

    override fun loadSkinInBackground(context: Context, skinName: String) {
        val path = getSkinPath(context, skinName)
        check(File(path).isFile) { "Skin file not found: $path" }
        val packageManager = context.packageManager
        val info = packageManager.getPackageArchiveInfo(path, 0)
        val resources = info?.applicationInfo?.let { app ->
            app.sourceDir = path
            app.publicSourceDir = path
            runCatching { packageManager.getResourcesForApplication(app) }.getOrNull()
        }
        // Here an unreadable package still counts as a successful load, while skin-support fails
        // the load when resources or package name are missing.
        SkinCompatResources.setSkinResources(resources, info?.packageName)
    }
}
