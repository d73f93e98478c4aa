// Stand-in for the view accessors that Kotlin Android Extensions generated for layout activity_to_burst_aty
// (the compiler plug-in is gone from Kotlin 2): each looks its view up by id.
package kotlinx.android.synthetic.main.activity_to_burst_aty

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import hlhj.fhp.burst.R

val Activity.btExit: ImageView get() = findViewById(R.id.btExit)
val Activity.recyclerview: RecyclerView get() = findViewById(R.id.recyclerview)
val Activity.etContent: EditText get() = findViewById(R.id.etContent)
val Activity.tvNum: TextView get() = findViewById(R.id.tvNum)
val Activity.btCommit: TextView get() = findViewById(R.id.btCommit)
