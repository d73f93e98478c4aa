package hlhj.fhp.burst.customView

import com.zhihu.matisse.engine.ImageEngine

/** The picker's image loader; the system picker loads its own thumbnails. */
class NewGlideEngin : ImageEngine
