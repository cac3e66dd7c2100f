/*
 * A FileProvider subclass that adds no behavior of its own and relies entirely on the inherited
 * file sharing.
 */
package com.community.newroom.bridge;

import androidx.core.content.FileProvider;

public final class SubtitleFileProvider extends FileProvider
{
}
