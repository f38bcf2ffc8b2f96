// Stands in for lzy ImagePicker's ImageItem: a picked image and its path.
package com.lzy.imagepicker.bean;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String path;
}
