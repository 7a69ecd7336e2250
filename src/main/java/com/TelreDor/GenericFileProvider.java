/*
 * Empty subclass of the support FileProvider; all of its behaviour comes from FileProvider.
 */
package com.TelreDor;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider
{ }
