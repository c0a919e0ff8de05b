/*
 * Subclasses FileProvider unchanged, giving the app its own named provider class for sharing
 * files.
 */
package com.velberia.shiyou.omnisdk.project

import androidx.core.content.FileProvider

class OmniShareFileProvider : FileProvider()
