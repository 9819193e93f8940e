package app.payment.selection

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A custom item decoration for [RecyclerView]s, that inserts a divider between child views.
 */
internal class DividerItemDecoration(private val drawable: Drawable) : RecyclerView.ItemDecoration() {

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left: Int = parent.paddingLeft
        val right: Int = parent.width - parent.paddingRight

        // Iterates over the attached children; no divider is drawn below the last adapter item.
        val childCount: Int = parent.childCount
        val lastPosition: Int = parent.adapter!!.itemCount - 1
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i) ?: continue
            if (parent.getChildAdapterPosition(child) == lastPosition) continue
            val params: RecyclerView.LayoutParams = child.layoutParams as RecyclerView.LayoutParams

            // The divider starts below the child's bottom margin and is as tall as the drawable's
            // intrinsic height.
            val top: Int = child.bottom + params.bottomMargin
            val bottom: Int = top + drawable.intrinsicHeight

            this.drawable.setBounds(left, top, right, bottom)
            this.drawable.draw(c)
        }
    }
}
