package br.com.dorbevia.materialfloatlabeledittext;

public final class R {
	public static final class color {
		public static final int divider=0x7f0e0070;
		public static final int line_color_default=0x7f0e008a;
		public static final int text_colo_error_selector=0x7f0e0109;
		public static final int text_color_default=0x7f0e00cf;
		public static final int text_color_disable=0x7f0e00d0;
		public static final int text_color_error=0x7f0e00d1;
		public static final int text_color_hint=0x7f0e00d5;
		public static final int text_color_secundary=0x7f0e00e0;
		public static final int text_color_unfocused=0x7f0e00e3;
	}
	public static final class dimen {
		public static final int text_size_edittext=0x7f0a00b2;
		public static final int text_size_label=0x7f0a00b3;
		public static final int view_materialfloatlabel_padding=0x7f0a00bb;
	}
	public static final class drawable {
		public static final int bg_edittext_disabled=0x7f020098;
		public static final int bg_edittext_focused=0x7f020099;
		public static final int bg_edittext_normal=0x7f02009a;
		public static final int bg_view_edittext_selector=0x7f0200b2;
		public static final int ic_error=0x7f020186;
		public static final int ic_launcher=0x7f02019b;
	}
	public static final class id {
		public static final int edittext=0x7f0f02e5;
		public static final int errorlabel=0x7f0f02e6;
		public static final int floatlabel=0x7f0f02e4;
	}
	public static final class integer {
		public static final int alpha_divider=0x7f0c0004;
		public static final int text_alpha_default=0x7f0c0011;
		public static final int text_alpha_hint=0x7f0c0012;
		public static final int text_alpha_secundary=0x7f0c0013;
	}
	public static final class layout {
		public static final int view_material_autocomplete_form_floatlable_edittext=0x7f040110;
		public static final int view_material_floatlable_edittext=0x7f040111;
		public static final int view_material_form_floatlable_edittext=0x7f040112;
	}
	public static final class style {
		public static final int AppTheme=0x7f0b009d;
	}
	public static final class styleable {
		/** Attributes that can be used with a MaterialFloatlabelEditText.
   @see #MaterialFloatlabelEditText_android_enabled
   @see #MaterialFloatlabelEditText_android_hint
   @see #MaterialFloatlabelEditText_android_textColor
   @see #MaterialFloatlabelEditText_android_textColorHint
 */
		public static final int[] MaterialFloatlabelEditText={
			0x0101000e, 0x01010098, 0x0101009a, 0x01010150
		};
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#enabled}
		  attribute's value can be found in the {@link #MaterialFloatlabelEditText} array.


		  <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
		  @attr android:enabled
		  @see #MaterialFloatlabelEditText_android_enabled
		*/
		public static final int MaterialFloatlabelEditText_android_enabled=0x00000000;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#hint}
		  attribute's value can be found in the {@link #MaterialFloatlabelEditText} array.


		  <p>Must be a string value, using "<code>\\n</code>" for newlines.
		  @attr android:hint
		  @see #MaterialFloatlabelEditText_android_hint
		*/
		public static final int MaterialFloatlabelEditText_android_hint=0x00000003;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#textColor}
		  attribute's value can be found in the {@link #MaterialFloatlabelEditText} array.


		  <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
		  "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>",
		  or "<code>#<i>aarrggbb</i></code>".
		  @attr android:textColor
		  @see #MaterialFloatlabelEditText_android_textColor
		*/
		public static final int MaterialFloatlabelEditText_android_textColor=0x00000001;
		/**
		  <p>This symbol is the offset where the {@link android.R.attr#textColorHint}
		  attribute's value can be found in the {@link #MaterialFloatlabelEditText} array.


		  <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
		  "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>",
		  or "<code>#<i>aarrggbb</i></code>".
		  @attr android:textColorHint
		  @see #MaterialFloatlabelEditText_android_textColorHint
		*/
		public static final int MaterialFloatlabelEditText_android_textColorHint=0x00000002;
	};
}
