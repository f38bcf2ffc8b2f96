// Stands in for the Baidu face SDK's FaceStatusEnum: the state a liveness check ends in.
package com.baidu.idl.face.platform;

public enum FaceStatusEnum {
    OK
}
