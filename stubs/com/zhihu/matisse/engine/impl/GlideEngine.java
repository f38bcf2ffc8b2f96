// Stands in for Matisse's GlideEngine: the thumbnail loader; the pick screen here shows no thumbnails.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
