/*
 * Supplies the base file name from which SoundService builds an audio path.
 */
package com.bravetor.cruscubi.files.sound;

public interface FileNameHandler {
    String fileName();
}
