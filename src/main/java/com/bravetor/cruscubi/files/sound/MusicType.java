/*
 * Lists the music tracks; each file name is the constant's name, and music0 is the main theme.
 */
package com.bravetor.cruscubi.files.sound;

public enum MusicType implements FileNameHandler {

    music0,
    music1,
    music2,
    music3,
    music4,
    music5,
    music6,
    music7,
    music8,
    music9;
	
	public String fileName() {
		return name();
	}

	public float length() {
		return 12;
	}

}
