// Stand-in for the IMA SDK's VideoProgressUpdate: only named as a return type by the app.
package com.google.ads.interactivemedia.v3.api.player;

public class VideoProgressUpdate {
}
