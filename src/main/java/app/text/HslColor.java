package app.text;


/**
 * Provides an interface for creating color transitions using the HSL (Hue, Saturation, and
 * Lightness) color space. This color space represents colors in a way more closely related to our
 * physiological perception of color than the RGB color model. This makes HSL more suitable for
 * generating smooth gradients between colors.<br/>
 * HSL can be represented by a slice of a cylinder. Hue represents an angle along the circumference, 
 * saturation the distance from the center axis of a slice, and lightness the distance along the 
 * center axis of the cylinder.<br/>
 * HSV input is also supported and converted to RGB and HSL.
 */
public final class HslColor
{

   /**
    * The red component of the color, [ 0.0, 1.0 ]
    */
   public float red;

   /**
    * The green component of the color, [ 0.0, 1.0 ]
    */
   public float green;

   /**
    * The blue component of the color, [ 0.0, 1.0 ]
    */
   public float blue;

   /**
    * The hue, the color in terms of the base tones red, green and blue, [ 0.0, 1.0 ]
    */
   public float hue;

   /**
    * The saturation, the intensity level of the color, [ 0.0, 1.0 ]
    */
   public float saturation;

   /**
    * The lightness, the brightness level of the color, [ 0.0, 1.0 ]
    */
   public float lightness;

   /**
    * The HSV hue, the color in terms of the base tones red, green and blue, [ 0.0, 1.0 ]
    */
   public float hueFraction;

   /**
    * The HSV saturation, the intensity level of the color, [ 0.0, 1.0 ]
    */
   public float hsvSaturation;

   /**
    * The value, ranging from 0 (black) to 1 (white).
    */
   public float value;

   

   /**
    * Wraps t by at most one unit, enough for hue in [0, 1] shifted by a third; rises over the
    * first sixth, holds q until one half, falls until two thirds.
    */
   final private static float hueToChannel(final float p, final float q, float t)
   {
      if (t < 0.0f)
         t += 1.0f;
      if (t > 1.0f)
         t -= 1.0f;
      if (t < 1.0f / 6.0f)
         return p + (q - p) * 6.0f * t;
      else if (t < 1.0f / 2.0f)
         return q;
      else if (t < 2.0f / 3.0f)
         return p + (q - p) * 6.0f * (2.0f / 3.0f - t);
      else
         return p;
   }

   public final void hslToRgb()
   {
      // Zero saturation is grey, so every channel equals lightness.
      if (saturation == 0.0f)
      {
         red = lightness;
         green = lightness;
         blue = lightness;
      }
      else
      {
         // q is the upper channel level and p the lower; lightness 0.5 with saturation 1 gives q =
         // 1, p = 0.
         final float q = lightness < 0.5f ? lightness * (1.0f + saturation) : lightness + saturation - lightness * saturation;
         final float p = 2.0f * lightness - q;

         // Red and blue sample a third of a turn either side of green; hue 0 yields red = q, green
         // = blue = p.
         red = hueToChannel(p, q, hue + 1.0f / 3.0f);
         green = hueToChannel(p, q, hue);
         blue = hueToChannel(p, q, hue - 1.0f / 3.0f);
      }
   }

   public final void hsvToRgb()
   {
      float rr, gg, bb;
      final float phue=hueFraction;
      final float v=value;
      // i is the hue sextant; hueFraction 1.0 gives 6, which i % 6 maps back to 0. A negative i
      // leaves a negative remainder, so only the HSL fields are recomputed.
      final int i =  (int)Math.floor(phue * 6);
      final float f = phue * 6 - i;
      final float p = v * (1-hsvSaturation);
      final float q = v * (1 - f *hsvSaturation);
      final float t = v * (1 - (1 - f) * hsvSaturation);
      switch(i % 6){
      case 0: rr = v; gg = t; bb = p; break;
      case 1: rr = q; gg = v; bb = p; break;
      case 2: rr = p; gg = v; bb = t; break;
      case 3: rr = p; gg = q; bb = v; break;
      case 4: rr = t; gg = p; bb = v; break;
      case 5: rr = v; gg = p; bb = q; break;
      default: rgbToHsl(); return;
      }
      red=rr;
      green=gg;
      blue=bb;
      // Keeps the HSL fields in step with the new RGB.
      rgbToHsl();

   }

   public final void rgbToHsl()
   {
      final float max = Math.max(Math.max(red, green), blue);
      final float min = Math.min(Math.min(red, green), blue);
      final float c= max+min;
      
      lightness = c/2.0f;

      // Equal channels are grey, with no defined hue.
      if (max == min)
         hue = saturation = 0.0f;
      else
      {
         final float d = max - min;
         // Pure red (1, 0, 0) gives lightness 0.5 and saturation 1 / 1 = 1.
         saturation = d / (lightness > 0.5f ? (2.0f - max - min) : c);
         // Adding 6 when green is below blue keeps hue non-negative before dividing into sixths.
         if (max == red)
            hue = ((green - blue) / d) + ((green < blue) ? 6.0f : 0.0f);
         else if (max == green)
            hue = ((blue - red) / d) + 2.0f;
         else if (max == blue)
            hue = ((red - green) / d) + 4.0f;
         else
            hue = 0.0f;

         hue /= 6.0f;
      }
   }

   public final void setHsv(float h,float s,float v){
      // Only values outside the range go through the wrap; exactly 360 is kept and later lands in
      // sextant 0.
      if(h>360||h<0)h=util.MathUtil.wrap(h,360);
      if(s>1||s<0) s=util.MathUtil.wrap(s,1);
      if(v>1||v<0) v=util.MathUtil.wrap(v,1);
      // Degrees become a fraction, so 180 gives 0.5. Call hsvToRgb afterwards to update the other
      // fields.
      hueFraction=h/360;
      hsvSaturation= s;
      value=v;
   }
   
   /**
    * HSL fields stay stale until rgbToHsl is called.
    */
   public final void setRgb(float r,float g,float b){
      red=r;
      green=g;
      blue=b;
   }

}
