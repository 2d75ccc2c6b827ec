// Stand-in for the host IDE (not the real one): icons, drawn as plain marks.
package icons

import java.awt.Color
import java.awt.image.BufferedImage
import javax.swing.Icon
import javax.swing.ImageIcon

object JavaScriptLanguageIcons {
  object Logos {
    @JvmField val Jsx_16: Icon = ImageIcon(BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB).apply {
      createGraphics().apply { color = Color(0x61DAFB); drawOval(1, 4, 14, 8); drawOval(4, 1, 8, 14); fillOval(6, 6, 4, 4); dispose() }
    })
  }
}
