package com.zhihu.matisse.engine;

/** Stand-in for Matisse's image loader type (see Matisse): the system picker loads its own thumbnails. */
public interface ImageEngine {
}
