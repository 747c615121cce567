/*
 * Turns the saved UPI id and shop name into a printable payment poster and lets the user save it
 * to the gallery. render() first checks the id. If it is blank or invalid, render() offers a way
 * back to Settings. Otherwise it calls board(), which lays out the title, hint, QR and id on a
 * fixed canvas. board() uses fit() to size each text line and qrBitmap() to draw the code for
 * Upi.link(vpa, shop). The preview bitmap is the same one handed to saveImage(), which writes it
 * as a PNG through MediaStore.
 */
package com.talvitix.soundbox

import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel

/**
 * "Make QR board" — renders the shop QR (from Settings) as a printable
 * poster: shop name, "Scan to pay", QR, and the raw VPA.
 */
class ShopQrActivity : ScreenBase() {

    override val tab = Tab.SETTINGS
    override val isSubPage = true
    override val titleRes = R.string.qr_title

    /** Encode `text` as a crisp black-on-white QR bitmap of `size` pixels. */
    private fun qrBitmap(text: String, size: Int): Bitmap {
        // Medium error correction, a one-module quiet zone, and UTF-8 so that non-ASCII shop names
        // encode.
        val hints = mapOf(
            EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.M,
            EncodeHintType.MARGIN to 1,
            EncodeHintType.CHARACTER_SET to "UTF-8"
        )
        val m = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
        // Row-major pixel buffer, one ARGB int per pixel. At size 900, pixel (x=5, y=2) sits at
        // index 2*900+5 = 1805.
        val px = IntArray(size * size)
        for (y in 0 until size) for (x in 0 until size) {
            px[y * size + x] = if (m.get(x, y)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(px, size, size, Bitmap.Config.ARGB_8888)
    }

    /** Shrink text size until it fits within maxWidth pixels (shop names vary). */
    private fun fit(paint: Paint, text: String, maxWidth: Float, startSize: Float) {
        paint.textSize = startSize
        // Steps down by 2 from startSize until the text fits or the size reaches 20. From 84 that
        // means 84, 82, … 20, and a string still too wide at 20 is drawn at 20 anyway.
        while (paint.measureText(text) > maxWidth && paint.textSize > 20f) {
            paint.textSize -= 2f
        }
    }

    private fun board(vpa: String, shop: String): Bitmap {
        // The layout is fixed to this canvas: title baseline at y=150, hint at 250, QR from 310 to
        // 1210, and VPA at 1290. Each text line is limited to 960 px (1080−120).
        val w = 1080; val h = 1500
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val c = Canvas(bmp)
        c.drawColor(Color.WHITE)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.BLACK
            textAlign = Paint.Align.CENTER
        }

        // A blank shop name falls back to the VPA as the title.
        val title = shop.ifBlank { vpa }
        paint.isFakeBoldText = true
        fit(paint, title, w - 120f, 84f)
        c.drawText(title, w / 2f, 150f, paint)

        // Bold is switched back off so that only the title is drawn bold.
        paint.isFakeBoldText = false
        val hint = getString(R.string.qr_scan_to_pay)
        fit(paint, hint, w - 120f, 48f)
        c.drawText(hint, w / 2f, 250f, paint)

        val qrSize = 900
        // The 900 px QR is centred horizontally with offset (1080−900)/2 = 90, and spans y=310 to
        // 1210.
        c.drawBitmap(qrBitmap(Upi.link(vpa, shop), qrSize), (w - qrSize) / 2f, 310f, null)

        fit(paint, vpa, w - 120f, 48f)
        c.drawText(vpa, w / 2f, 1290f, paint)
        return bmp
    }

    private fun saveImage(bmp: Bitmap) {
        // Below API 29 the save is refused with a toast, since MediaStore's RELATIVE_PATH column
        // only exists from Q.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            Toast.makeText(this, R.string.toast_cannot_save, Toast.LENGTH_LONG).show(); return
        }
        try {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, "oli-qr-board.png")
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Oli")
            }
            val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            // A null uri or a null stream makes this chain null, so ok becomes false. Otherwise ok
            // carries compress()'s own success flag.
            val ok = uri?.let { contentResolver.openOutputStream(it) }?.use {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, it)
            } ?: false
            Toast.makeText(this, if (ok) R.string.toast_saved_image else R.string.toast_cannot_save,
                Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            Toast.makeText(this, R.string.toast_cannot_save, Toast.LENGTH_LONG).show()
        }
    }

    override fun render() {
        val vpa = prefs.upiId
        // The id must be both non-blank and accepted by Upi.isValidVpa. If not, only a prompt and
        // a Settings button are shown.
        if (vpa.isBlank() || !Upi.isValidVpa(vpa)) {
            root.addView(label(getString(R.string.qr_need_upi), 16f, mutedDark, false).apply {
                setPadding(0, dp(12), 0, 0)
            })
            root.addView(button(getString(R.string.btn_go_settings), green, Color.WHITE) {
                startActivity(Intent(this, SettingsActivity::class.java))
                // finish() removes this screen, so going back from Settings does not return to the
                // empty QR page.
                finish()
            })
            return
        }
        // Build the board bitmap; if that fails, show an error instead.
        val bmp = try {
            board(vpa, prefs.shopName)
        } catch (e: Exception) { null }
        if (bmp == null) {
            root.addView(label(getString(R.string.toast_cannot_save), 16f, errText, false))
            return
        }
        root.addView(card {
            addView(label(getString(R.string.qr_check), 15f, muted, false).apply { setPadding(0, 0, 0, dp(8)) })
            addView(ImageView(this@ShopQrActivity).apply {
                setImageBitmap(bmp)
                // With match_parent width, adjustViewBounds keeps the poster's 1080:1500 aspect
                // ratio when it is scaled down.
                adjustViewBounds = true
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            })
        })
        // The button saves exactly the bitmap shown in the preview, with no redraw.
        root.addView(button(getString(R.string.btn_save_image), green, Color.WHITE) { saveImage(bmp) })
    }
}
