/*
 * Stand-in for libGDX's Android backend configuration (gdx-backend-android needs EGL / GL ES,
 * which this machine lacks). The game sets nothing on it.
 */
package com.badlogic.gdx.backends.android;

public class AndroidApplicationConfiguration {
}
