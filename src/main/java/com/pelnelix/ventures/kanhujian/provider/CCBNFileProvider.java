/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package com.pelnelix.ventures.kanhujian.provider;

import android.support.v4.content.FileProvider;

public class CCBNFileProvider extends FileProvider {
}
