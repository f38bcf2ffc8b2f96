// Stands in for the Baidu face SDK's FaceConfig: the liveness settings.
package com.baidu.idl.face.platform;

public class FaceConfig {
    public int cropFaceValue;
    private boolean livenessRandom;

    public void setLivenessRandom(boolean random) {
        livenessRandom = random;
    }
}
