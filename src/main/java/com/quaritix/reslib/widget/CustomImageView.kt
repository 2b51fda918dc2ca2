package com.quaritix.reslib.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatImageView

import com.quaritix.reslib.R

//自定义ImageView
class CustomImageView
@JvmOverloads
constructor(context: Context,
            attrs: AttributeSet? = null,
            defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    //图片图像着色器
    private var shader: BitmapShader? = null
    //画笔
    private val paint = Paint()
    //图像矩阵
    private val matrix = Matrix()
    //圆角半径
    private var borderRadius: Int = 0
    //宽高
    private var diameter: Int = 0
    //视图类型
    private var circle: Boolean = false
    //边界的RectF类
    private lateinit var borderRect: RectF

    init {
        //抓取控件属性
        val array = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView, defStyle, 0)
        // The default of 10 is in pixels, not dp. In circle mode onMeasure overwrites this with
        // half the diameter.
        borderRadius = array.getDimensionPixelSize(R.styleable.CustomImageView_radius, 10)
        circle = array.getBoolean(R.styleable.CustomImageView_circle, false)
        array.recycle()
    }

    private fun toBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable)
            return drawable.bitmap
        // A non-bitmap drawable is rendered at its intrinsic size, or at the view's size when it has
        // none (a plain colour). Bitmap.createBitmap needs both sizes to be positive.
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else Math.max(getWidth(), 1)
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else Math.max(getHeight(), 1)
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, width, height)
        drawable.draw(canvas)
        return bitmap
    }

    private fun updateShader() {
        val drawable = this.drawable ?: return
        val bitmap = toBitmap(drawable)
        shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)//图像着色器
        val scale: Float
        if (circle) {
            //圆形图像着色器
            val size = Math.min(bitmap.width, bitmap.height)
            // Scales the shorter bitmap side to fill the diameter. For example, a 200x300 bitmap
            // in a 100 px circle gives scale 0.5, so the image is drawn at 100x150. There is no
            // translation, so the crop is anchored at the top-left.
            scale = diameter * 1.0f / size
        } else {
            //取宽高缩放比例中较大的一个
            scale = Math.max(width * 1.0f / bitmap.width, height * 1.0f / bitmap.height)
        }
        matrix.setScale(scale, scale)//设置缩放比例
        shader?.setLocalMatrix(matrix)//设置着色器的矩阵
        paint.shader = shader//画笔的填充是着色器
    }

    override fun onDraw(canvas: Canvas) {
        if (this.drawable == null) {
            return
        }
        // The shader is rebuilt on every draw, so a drawable change shows without extra hooks.
        updateShader()
        if (!circle) {
            canvas.drawRoundRect(borderRect, borderRadius.toFloat(), borderRadius.toFloat(), paint)
        } else {
            // onMeasure makes the view a square of side diameter, so (r, r) with r half of it is the
            // centre, whatever setBorderRadius set.
            canvas.drawCircle(
                diameter / 2f,
                diameter / 2f,
                diameter / 2f,
                paint
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        Log.e("TAG", "onMeasure")
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (circle) {
            // For example, a measure of 120x80 gives diameter 80, radius 40 and a final size of
            // 80x80.
            diameter = Math.min(measuredWidth, measuredHeight)
            borderRadius = diameter / 2
            setMeasuredDimension(diameter, diameter)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (!circle) {
            // borderRect is assigned here in non-circle mode, and by setType(false) when the size
            // stays. onDraw reads it in that mode.
            borderRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
        }
    }

    //设置圆角半径
    fun setBorderRadius(borderRadius: Int) {
        // The input is in dp. For example, 8 dp at density 2.0 gives 16 px, and the fraction is
        // truncated.
        val radius = dpToPx(borderRadius)
        if (this.borderRadius != radius) {
            this.borderRadius = radius
            invalidate()
        }
    }

    //设置是否为圆形
    fun setType(type: Boolean) {
        if (circle != type) {
            circle = type
            if (!circle) borderRect = RectF(0f, 0f, width.toFloat(), height.toFloat())
            // A relayout is needed because circle mode changes the measured size in onMeasure.
            requestLayout()
        }
    }

    fun dpToPx(dp: Int): Int {
        val r = resources
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(),
            r.displayMetrics
        ).toInt()
    }
}
