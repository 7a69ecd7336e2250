/*
 * Single-method callback that hands a message string to its implementer on completion.
 */
package com.TelreDor;

interface UploadImageListener
{
    void onCompleted(String message);
}
