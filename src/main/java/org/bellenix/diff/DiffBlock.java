/*
 * Records one coloured span of a diff display: a start offset, a starting line, a positive length
 * and a Type. Each Type is a shared constant holding a display color. At class initialisation that
 * color is read from a DiffOptions property named after the type, with a built-in color used when
 * the property is missing. setColor changes a type's color in memory and writes it back to
 * DiffOptions. All blocks of a type share that color.
 */
package org.bellenix.diff;

import java.awt.Color;

class DiffBlock 
{
   //==================================================================================
  static final class Type 
  {
    //----------------------------------------------------------------------------
    private Type(String name, Color col) 
    {
      this.name = name;

      // The lookup key is the type name passed in, for example "Changed".
      String col_alt = DiffOptions.getInstance().getProperty(name);

      // Color.decode accepts decimal, octal or hex text. A value saved by setColor, such as
      // "-65536" for opaque red, decodes back to red because the alpha bits are dropped. Text it
      // cannot parse throws NumberFormatException from here.
      if ((col_alt != null) && (col_alt.length() > 0))
        color = Color.decode(col_alt);
      else
        color = col;

      // The built-in color is kept apart from color, so getDefaultColor still returns it after an
      // override.
      default_color = col;
    }
    //----------------------------------------------------------------------------
    private String getName() 
    {
      return name;
    }
    //----------------------------------------------------------------------------
    private void setColor(Color color) 
    {
      this.color = color;
    }
    //----------------------------------------------------------------------------
    private Color getColor() 
    {
      return color;
    }
    //----------------------------------------------------------------------------
    private Color getDefaultColor() 
    {
      return default_color;
    }
    //----------------------------------------------------------------------------
    private final String name;
    private Color color;
    private Color default_color;
  }
  //----------------------------------------------------------------------------------------
  // Types of diff displays!
  public static final Type CHANGED = new Type("Changed", new Color(255, 0, 0));
  /**
   * The names of these constants and CHANGED above are also the DiffOptions property keys for
   * their colors.
   */
  public static final Type RIGHTONLY = new Type("RightOnly", new Color(0, 128,0));
  public static final Type LEFTONLY = new Type("LeftOnly", new Color(246,120, 36));
  public static final Type PADDING = new Type("Padding", Color.gray);
  public static final Type HDIFF = new Type("HorizontalDiff",new Color(192,192,255));
  public static final Type HSAME = new Type("HorizontalSame",new Color(255,255,128));
    //----------------------------------------------------------------------------------------
  public Color getColor() 
  {
    // Returns the shared Type's current color rather than a per-block copy, so a setColor on the
    // type shows up for every existing block of that type.
    return diff_type_.getColor();
  }
  //----------------------------------------------------------------------------------------
  public static Color getColor(Type type)
  {
    return type.getColor();
  }
  //----------------------------------------------------------------------------------------
   public static Color getDefaultColor(Type type)
  {
    return type.getDefaultColor();
  }
  //----------------------------------------------------------------------------------------
  public static void setColor(Type type, Color color)
  {
    type.setColor(color);
    // getRGB includes the alpha byte, so an opaque color is stored as a negative decimal number.
    DiffOptions.getInstance().setProperty(type.getName(),
      Integer.toString(color.getRGB()));
  }
  //----------------------------------------------------------------------------------------
  public static String getName(Type type)
  {
    return type.getName();
  }
  
   
  //----------------------------------------------------------------------------------------
  DiffBlock(int offset, int line_number, int length, Type type) 
  {
    // Offset and line number may be zero, but length must be at least one. The type is not checked
    // and may be null.
    if (offset < 0)
      throw new IllegalArgumentException("Illegal offset value: " + offset);
    if (line_number < 0)
      throw new IllegalArgumentException("Illegal offset value: " + line_number);
    if (length <= 0)
      throw new IllegalArgumentException("Illegal length value: " + length);
  
    real_offset_ = offset;
    line_number_ = line_number;
    length_ = length;
    diff_type_ = type;
  }
  //----------------------------------------------------------------------------------------
  public int getLineNumber() 
  {
    return line_number_;
  }
  //----------------------------------------------------------------------------------------
  public int getLength() 
  {
    return length_;
  }
  //----------------------------------------------------------------------------------------
  public int getOffset() 
  {
    return real_offset_;
  }
  //----------------------------------------------------------------------------------------
  public Type getType() 
  {
    return diff_type_;
  }
  //----------------------------------------------------------------------------------------
  private final int line_number_;
  private final int length_;
  private final int real_offset_;
  private final Type diff_type_;
}
