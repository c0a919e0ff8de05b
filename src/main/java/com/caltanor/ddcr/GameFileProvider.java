/*
 * An app-specific FileProvider subclass that adds no behaviour of its own.
 */
package com.caltanor.ddcr;

import androidx.core.content.FileProvider;

public class GameFileProvider extends FileProvider {
}
