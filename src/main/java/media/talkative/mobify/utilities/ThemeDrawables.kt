package media.talkative.mobify.utilities

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import androidx.appcompat.app.AlertDialog
import androidx.core.graphics.drawable.DrawableCompat
import d.a.a.e_2
import m.a.a.b_2
import m.a.a.g_2
import media.talkative.mobify.R

/**
 * Utility class for getting drawables that respect the SDK primary color
 */
class ThemeDrawables {
    companion object {
        private const val PREFS_NAME = "LoginPersistence"
        private const val KEY_PRIMARY_COLOR = "CURRENT_CUSTOM_APP_PRIMARY_COLOR"
        private const val KEY_SECONDARY_COLOR = "CURRENT_CUSTOM_APP_SECONDARY_COLOR"
        private const val KEY_SPLASH = "CURRENT_CUSTOM_APP_SPLASH"
        private const val KEY_CURRENT_ORG = "CURRENT_CUSTOM_APP_ORGANIZATION"
        
        fun getPrimaryColor(context: Context): Int {
            // Callers of this method fall back to greenTalkative. Callers that pass colorAccent to
            // resolvePrimaryColor get a different color when nothing is stored.
            return resolvePrimaryColor(context, R.color.greenTalkative)
        }
        
        /**
         * Get the organization currently set in the user's login, or null if none is set
         */
        fun getCurrentOrganizationId(context: Context): Long? {
            // Every getter opens the same "LoginPersistence" file. The keys stored there must keep
            // these exact names for stored values to be found.
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            // -1 marks the absence of an organization. A stored id of exactly -1 cannot be told
            // apart from "not set" and is also reported as null.
            val organizationId = sharedPreferences.getLong(KEY_CURRENT_ORG, -1L)
            return if (organizationId == -1L) null else organizationId
        }
        
        /**
         * Get the splash image saved in preferences, if any
         */
        fun getSplashImagePath(context: Context): String? {
            val sharedPreferences: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            return sharedPreferences.getString(KEY_SPLASH, null)
        }

        /**
         * Resolve the primary color from shared preferences or fallback to theme/resources.
         */
        fun resolvePrimaryColor(context: Context, fallbackColorResId: Int): Int {
            val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val primaryString = sharedPreferences.getString(KEY_PRIMARY_COLOR, null)
            // The fallback resource is looked up on every call, even when a stored color exists.
            // This means fallbackColorResId must always be a valid color id.
            return primaryString.parseColorOrDefault(context.resources.getColor(fallbackColorResId))
        }

        /**
         * The action bar's background: the brand gradient that shape_talkative stands for.
         */
        fun getActionBarDrawable(context: Context): Drawable = createHorizontalGradient(context)

        /**
         * The selected tab's indicator, in the accent color unless the app stores its own.
         */
        fun getTabIndicatorColor(context: Context): Int = resolvePrimaryColor(context, R.color.colorAccent)

        fun getGradientStartColor(context: Context): Int {
            // Each gradient method reads the preference again. A gradient built from three calls
            // could mix values if the preference changes between those reads.
            val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val secondaryString = sharedPreferences.getString(KEY_SECONDARY_COLOR, null)
            // A missing preference becomes a one-element list holding null, so index 0 still
            // exists and the default color is used. Entries are not trimmed, so "#111111, #333333"
            // makes the second entry invalid.
            val colorArray = secondaryString?.split(",") ?: listOf(null)
            return colorArray[0].parseColorOrDefault(context.resources.getColor(R.color.colorGradientStart))
        }

        fun getMiddleGradientColor(context: Context): Int? {
            val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val secondaryString = sharedPreferences.getString(KEY_SECONDARY_COLOR, null)
            val colorArray = secondaryString?.split(",") ?: listOf(null)
            // A middle color exists only when three or more entries are stored. With exactly two
            // entries this returns null, so callers must accept a two-color gradient. With
            // "#111111,#222222,#333333" it returns "#222222". With four or more entries only index
            // 1 is used here, and any entries between it and the last are ignored.
            return if (colorArray.size > 2) {
                colorArray[1].parseColorOrDefault(context.resources.getColor(R.color.greenTalkative))
            } else {
                null
            }
        }

        fun getGradientEndColor(context: Context): Int {
            val sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val secondaryString = sharedPreferences.getString(KEY_SECONDARY_COLOR, null)
            val colorArray = secondaryString?.split(",") ?: listOf(null)
            // The last entry is taken as the end color. A single stored color therefore gives the
            // same value for start and end, and the gradient is flat. For
            // "#111111,#222222,#333333" this is "#333333". When nothing is stored it falls back to
            // colorGradientEnd.
            return colorArray[colorArray.size - 1].parseColorOrDefault(context.resources.getColor(R.color.colorGradientEnd))
        }

        /**
         * Any exception from parsing falls back to defaultValue, so a malformed stored color never
         * reaches the caller. A null receiver also yields defaultValue. Color.parseColor does not
         * trim, so a value with leading spaces such as " #222222" is treated as invalid and
         * replaced by the default.
         */
        private fun String?.parseColorOrDefault(defaultValue: Int): Int {
            return try {
                this?.let { Color.parseColor(it) } ?: defaultValue
            } catch (ignored: Exception) {
                defaultValue
            }
        }

        /**
         * Get a shape filled with the primary color
         */
        fun getSolidPrimaryDrawable(context: Context): Drawable? {
            val builder = b_2()
            
            builder.c().g(getPrimaryColor(context))
            
            return builder.a()
        }
        
        /**
         * Get accent button background with proper scaling
         */
        fun getAccentButtonBackground(context: Context): Drawable? {
            // Create the base shape with accent color
            val baseCircleBuilder = b_2()
                .d()
                .g(resolvePrimaryColor(context, R.color.colorAccent))
                .b(30.dpToPx())
            val baseCircle = baseCircleBuilder.a()
            
            // Create disabled state
            val hoverCircleBuilder = b_2()
                .d()
                .g(Color.parseColor("#B3FFFFFF")) // White with 70% opacity
                .b(30.dpToPx())
            // The base circle instance is reused by the plain, disabled and pressed entries. The
            // overlay is drawn above it because later layers in a LayerDrawable paint on top.
            val hoverCircle = LayerDrawable(arrayOf(baseCircle, hoverCircleBuilder.a()))
            
            // Create pressed state
            val pressedBuilder = b_2()
                .d()
                .g(Color.parseColor("#34000000")) // Black with 20% opacity
                .b(30.dpToPx())
            
            // The dark overlay sits above the same shared base circle, so the pressed look is the
            // accent color darkened.
            val pressedCircle = LayerDrawable(arrayOf(baseCircle, pressedBuilder.a()))
            
            val stateDrawable = StateListDrawable()
            
            // Add states
            stateDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressedCircle)
            // StateListDrawable uses the first entry whose states all match. So the
            // enabled-and-pressed entry must come before the enabled-only one, or pressed would
            // never show.
            stateDrawable.addState(intArrayOf(android.R.attr.state_enabled), baseCircle)
            // An empty state set matches every state, so it must stay last. It is reached only
            // when state_enabled is absent, which makes the overlaid drawable the disabled look.
            stateDrawable.addState(intArrayOf(), hoverCircle)
            
            return stateDrawable
        }
        
        /**
         * Get a drawable suitable for use in outlined button backgrounds
         */
        fun getStrokedButtonBackground(context: Context): Drawable? {
            // Normal state
            val normalBuilder = b_2()
            normalBuilder.d()
                .g(getPrimaryColor(context))
                .b(30.dpToPx())
                .j(2.dpToPx())
                .i(Color.parseColor("#FFFFFF")) // White stroke
            val normalDrawable = normalBuilder.a()
            
            // Disabled state
            val hoverBuilder = b_2()
            hoverBuilder.d()
                .g(Color.parseColor("#B3FFFFFF")) // White with 70% opacity
                .b(30.dpToPx())
                .j(2.dpToPx())
                .i(Color.parseColor("#FFFFFF")) // White stroke
            // normalDrawable appears both alone and beneath each overlay, so one instance is
            // shared by three states.
            val hoverDrawable = LayerDrawable(arrayOf(normalDrawable, hoverBuilder.a()))
            
            // Pressed state
            val pressedBuilder = b_2()
            pressedBuilder.d()
                .g(Color.parseColor("#34000000")) // Black with 20% opacity
                .b(30.dpToPx())
                .j(2.dpToPx())
                .i(Color.parseColor("#FFFFFF")) // White stroke
            val pressedDrawable = LayerDrawable(arrayOf(normalDrawable, pressedBuilder.a()))
            
            val stateListDrawable = StateListDrawable()
            
            // Add states
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressedDrawable)
            // This entry must follow the pressed entry, because first match wins in a state list.
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), normalDrawable)
            // The catch-all empty state must remain last. It applies only to views that are not
            // enabled.
            stateListDrawable.addState(intArrayOf(), hoverDrawable)
            
            return stateListDrawable
        }
        
        /**
         * Get a drawable suitable for use in filled button backgrounds
         */
        fun getFilledButtonBackground(context: Context): Drawable? {
            // Base shape with normal state
            val baseCircleBuilder = b_2()
            baseCircleBuilder.d()
                .g(getPrimaryColor(context))
                .b(30.dpToPx())
            
            val normalDrawable = baseCircleBuilder.a()
            
            // Disabled state with a white overlay
            val hoverCircleBuilder = b_2()
            hoverCircleBuilder.d()
                .g(Color.parseColor("#B3FFFFFF")) // White with 70% opacity
                .b(30.dpToPx())
            
            val hoverDrawable = LayerDrawable(arrayOf(normalDrawable, hoverCircleBuilder.a()))
            
            // Pressed state with darker shade
            val pressedCircleBuilder = b_2()
            pressedCircleBuilder.d()
                .g(Color.parseColor("#34000000")) // Black with 20% opacity
                .b(30.dpToPx())
            
            val pressedDrawable = LayerDrawable(arrayOf(normalDrawable, pressedCircleBuilder.a()))
            
            val stateListDrawable = StateListDrawable()
            
            // Add states
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressedDrawable)
            // This order decides the result: pressed-and-enabled first, then enabled. Putting
            // enabled first would hide the pressed overlay.
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), normalDrawable)
            // This entry matches any state, so it serves as the disabled appearance and must stay
            // at the end.
            stateListDrawable.addState(intArrayOf(), hoverDrawable)
            
            return stateListDrawable
        }
        
        /**
         * Default button background
         */
        fun getDefaultButtonBackground(context: Context): Drawable? {
            // This delegates so that the default style can be changed in one place without
            // touching callers.
            return getFilledButtonBackground(context)
        }
        
        /**
         * Default outlined button background
         */
        fun getDefaultOutlinedButtonBackground(context: Context): Drawable? {
            // This delegates to the white outlined variant, not to getStrokedButtonBackground.
            return getOutlinedButtonBackground(context)
        }
        
        /**
         * Default pressable background
         */
        fun getDefaultPressableBackground(context: Context): Drawable? {
            return getPressableBackground(context)
        }
        
        /**
         * Get a drawable suitable for use in outlined button backgrounds
         */
        fun getOutlinedButtonBackground(context: Context): Drawable? {
            // Create a white background with primary-colored border
            val baseBuilder = b_2()
            baseBuilder.d()
                .g(Color.parseColor("#FFFFFF")) // White background
                .b(30.dpToPx())  // Rounded corners
                .j(2.dpToPx())  // 2dp border thickness
                .i(getPrimaryColor(context))  // Primary color border
            val baseDrawable = baseBuilder.a()
            
            // Disabled state with slightly transparent white background
            val hoverBuilder = b_2()
            hoverBuilder.d()
                .g(Color.parseColor("#B3FFFFFF")) // White with 70% opacity
                .b(30.dpToPx())
                .j(2.dpToPx())
                .i(getPrimaryColor(context))
            val hoverDrawable = LayerDrawable(arrayOf(baseDrawable, hoverBuilder.a()))
            
            // Pressed state with a dark overlay
            val pressedBuilder = b_2()
            pressedBuilder.d()
                .g(Color.parseColor("#34000000")) // Black with 20% opacity
                .b(30.dpToPx())
                .j(2.dpToPx())
                .i(getPrimaryColor(context))
            val pressedDrawable = LayerDrawable(arrayOf(baseDrawable, pressedBuilder.a()))
            
            val stateListDrawable = StateListDrawable()
            
            // Add states
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressedDrawable)
            // The plain white-with-border drawable is shown for enabled views that are not
            // pressed. This entry must follow the pressed entry.
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), baseDrawable)
            // The catch-all entry must stay last. A view that is not enabled shows the white
            // overlay on top of the base.
            stateListDrawable.addState(intArrayOf(), hoverDrawable)
            
            return stateListDrawable
        }
        
        /**
         * Get a drawable suitable for use in pressable backgrounds
         */
        fun getPressableBackground(context: Context): Drawable? {
            // Normal state drawable
            val normalBuilder = b_2()
            normalBuilder.d()
                .g(getPrimaryColor(context)) // Primary color fill
            
            val normalDrawable = normalBuilder.a()
            
            // Pressed state drawable
            val pressedBuilder = b_2()
            pressedBuilder.d()
                .g(getPrimaryColor(context)) // Same primary color fill
            
            val pressedDrawable = pressedBuilder.a()
            
            // Create a state list drawable
            val stateListDrawable = StateListDrawable()
            
            // Pressed state drawable
            stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
            
            // Default state drawable
            stateListDrawable.addState(intArrayOf(), normalDrawable)
            
            return stateListDrawable
        }
        
        /**
         * Get a tinted back icon with the primary color
         */
        fun getTintedBackIcon(context: Context): Drawable {
            val backDrawable = context.resources.getDrawable(R.drawable.ic_back)
            // The tint uses the accent fallback rather than greenTalkative.
            DrawableCompat.setTint(backDrawable, resolvePrimaryColor(context, R.color.colorAccent))
            return backDrawable
        }
        
        /**
         * Get a close icon (x) surrounded by a circle with stroke
         */
        fun getCloseIconWithCircle(context: Context): Drawable? {
            // Circle outline in the primary color
            val circleBuilder = b_2()
            circleBuilder.c()
                .k(16.dpToPx())
                .e(16.dpToPx())
                .j(1.dpToPx())  // 1dp border thickness
                .i(getPrimaryColor(context))
            
            val circle = circleBuilder.a()

            val x: Drawable? = context.resources.run {
                val closeIcon = e_2.a(this, R.drawable.ic_close_tint, null)
                closeIcon?.a(false)
                // The cast is nullable, so a vector without an element named "image" leaves the
                // icon untinted instead of failing.
                val path = closeIcon?.a("image") as e_2.b_2?
                path?.a(getPrimaryColor(context))
                closeIcon
            }
            
            // Layer the circle and x icon
            val layerDrawableBuilder = g_2()
                .a(circle)
                .g(16.dpToPx())  // Size matching the circle
                .a(16.dpToPx())
            // When the vector fails to load, only the circle is returned, without the x.
            if (x != null) {
                layerDrawableBuilder.a(x)
                    .g(12.dpToPx())  // Smaller size for the x to keep it balanced
                    .a(12.dpToPx())
                    .b(2.dpToPx())   // Center the smaller icon
                    .a()
            }
            return layerDrawableBuilder.a()
        }
        
        /**
         * Get a checkmark icon in a circle
         */
        fun getCheckIcon(context: Context): Drawable? {
            val circleBuilder = b_2()
            circleBuilder.d()
                .k(24.dpToPx())
                .e(24.dpToPx())
                .g(Color.parseColor("#FFFFFF"))
                .j(1.dpToPx())
                .i(Color.parseColor("#d6d9e0"))
            
            val circle = circleBuilder.a()
            val check = context.resources.getDrawable(R.drawable.ic_check_tint)
            // SRC_IN keeps the check's shape and replaces all of its colors with the primary
            // color.
            check.setColorFilter(getPrimaryColor(context), PorterDuff.Mode.SRC_IN)
            
            val layerDrawableBuilder = g_2()
                .a(circle)
                .g(24.dpToPx())
                .a(24.dpToPx())
                .a(check)
                .g(16.dpToPx())
                .a(16.dpToPx())
                .b(4.dpToPx())
            return layerDrawableBuilder.a()
        }
        
        /**
         * Get a white circle with a grey outline holding a smaller primary-colored circle
         */
        fun getSelectedRadioDrawable(context: Context): Drawable? {
            val outerCircleBuilder = b_2()
            outerCircleBuilder.c()
                .k(24.dpToPx())
                .e(24.dpToPx())
                .g(Color.parseColor("#FFFFFF"))
                .j(1.dpToPx())
                .i(Color.parseColor("#d6d9e0"))
            
            val outerCircle = outerCircleBuilder.a()
            
            val innerCircleBuilder = b_2()
            innerCircleBuilder.c()
                .k(12.dpToPx())
                .e(12.dpToPx())
                .g(getPrimaryColor(context))
            
            val innerCircle = innerCircleBuilder.a()
            
            val layerDrawableBuilder = g_2()
                .a(outerCircle)
                .g(24.dpToPx())
                .a(24.dpToPx())
                .a(innerCircle)
                .g(12.dpToPx())
                .a(12.dpToPx())
                .b(6.dpToPx())
            return layerDrawableBuilder.a()
        }
        
        /**
         * Get an alert icon with circular background
         */
        fun getAlertIcon(context: Context): Drawable? {
            val backgroundBuilder = b_2()
                .c()
                .k(72.dpToPx())
                .j(72.dpToPx())
                .i(getPrimaryColor(context))
            val background = backgroundBuilder.a()
            
            // Exclamation mark icon
            val alertDrawable = context.resources.getDrawable(R.drawable.ic_alert)
            
            // Layer the elements
            val layerDrawableBuilder = g_2()
                .a(background)
                .g(72.dpToPx())
                .a(72.dpToPx())
            // getDrawable on Resources does not return null for a valid id. This check only
            // matters if the resource lookup yields nothing.
            if (alertDrawable != null) {
                layerDrawableBuilder.a(alertDrawable)
                    .g(24.dpToPx())  // Smaller than the container size
                    .a(24.dpToPx())
                    .b(24.dpToPx())
                    .a()
            }
            return layerDrawableBuilder.a()
        }
        
        /**
         * Create a gradient drawable with the current theme colors
         */
        fun createHorizontalGradient(context: Context): Drawable {
            val builder = b_2()
            builder.d()
                .a(true)
                .a(0f)
                .b()
                .a(getGradientStartColor(context), getGradientEndColor(context), getMiddleGradientColor(context))
                
            return builder.a()
        }
        
        /**
         * Create a photo placeholder drawable with gradient background and image icon
         */
        fun getPhotoPlaceholderLayers(context: Context): Drawable {
            // The background reads the gradient preferences each time it is built, so a later
            // change to the stored colors affects only newly created placeholders.
            val backgroundDrawable = createDiagonalGradient(context)
            val iconDrawable = context.resources.getDrawable(R.drawable.ic_pic)
            
            val layers = arrayOf(backgroundDrawable, iconDrawable)
            // The icon layer is drawn over the gradient. Both layers fill the LayerDrawable
            // bounds, because no insets or sizes are set.
            return LayerDrawable(layers)
        }
        
        /**
         * Create a photo placeholder drawable with a primary-colored circle and image icon
         */
        fun getPhotoPlaceholderCircle(context: Context): Drawable {
            val builder = b_2()
            builder.c()
                .k(42.dpToPx())
                .e(42.dpToPx())
                .g(getPrimaryColor(context))
            
            val backgroundDrawable = builder.a()
            val iconDrawable = context.resources.getDrawable(R.drawable.ic_pic)
            
            val layers = arrayOf(backgroundDrawable, iconDrawable)
            return LayerDrawable(layers)
        }
        
        /**
         * Create a diagonal gradient drawable with the current theme colors
         */
        fun createDiagonalGradient(context: Context): Drawable {
            val builder = b_2()
            builder.d()
                .a(true)
                .a(315f)
                .b()
                .a(getGradientStartColor(context), getGradientEndColor(context), getMiddleGradientColor(context))
                
            return builder.a()
        }
        
        /**
         * Create a rounded diagonal gradient drawable with the current theme colors
         */
        fun createRoundedDiagonalGradient(context: Context): Drawable {
            val builder = b_2()
            builder.d()
                .b(4.dpToPx())  // 4dp corner radius
                .a(true)
                .a(315f)
                .b()
                .a(getGradientStartColor(context), getGradientEndColor(context), getMiddleGradientColor(context))
                
            return builder.a()
        }
        
        /**
         * Create a corner diagonal gradient drawable with the current theme colors
         */
        fun createCornerDiagonalGradient(context: Context): Drawable {
            val builder = b_2()
            builder.c()
                .a(true)
                .a(315f)
                .b()
                .a(getGradientStartColor(context), getGradientEndColor(context), getMiddleGradientColor(context))
                
            return builder.a()
        }
        
        /**
         * Create a small rounded background with primary color
         */
        fun getSmallRoundedBackground(context: Context): Drawable {
            val builder = b_2()
            builder.d()
                .g(getPrimaryColor(context))
                .b(2.dpToPx())  // 2dp corner radius
                
            return builder.a()
        }
        
        /**
         * Create a medium rounded background with primary color
         */
        fun getMediumRoundedBackground(context: Context): Drawable {
            val builder = b_2()
            builder.d()
                .g(getPrimaryColor(context))
                .b(8.dpToPx())  // 8dp corner radius
                
            return builder.a()
        }
        
        /**
         * Create a rounded button background with primary color and pressed/disabled overlays
         */
        fun getRippleButtonBackground(context: Context): Drawable {
            // Define base rounded shape for button
            val baseDrawable = b_2()
                .d()
                .g(getPrimaryColor(context))
                .b(4.dpToPx())
                .a()
                
            // Disabled state with a white overlay
            val whiteOverlay = b_2()
                .d()
                .g(Color.parseColor("#B3FFFFFF")) // White with 70% opacity
                .b(4.dpToPx())
                .a()
                
            val normalState = LayerDrawable(arrayOf(baseDrawable, whiteOverlay))
            
            // Pressed state
            val blackOverlay = b_2()
                .d()
                .g(Color.parseColor("#34000000")) // Black with 20% opacity
                .b(4.dpToPx())
                .a()
                
            val pressedState = LayerDrawable(arrayOf(baseDrawable, blackOverlay))
            
            // State list
            val stateListDrawable = StateListDrawable()
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled, android.R.attr.state_pressed), pressedState)
            // An enabled view that is not pressed shows the plain base without any overlay.
            stateListDrawable.addState(intArrayOf(android.R.attr.state_enabled), baseDrawable)
            // IntArray(0) matches everything, so this entry must stay last. Despite its name,
            // normalState is shown only when the view is not enabled.
            stateListDrawable.addState(IntArray(0), normalState)
            
            return stateListDrawable
        }
        
        /**
         * Get the close hint vector with an accent background and transparent image elements
         */
        fun getCloseHintBackgroundVector(context: Context): Drawable? {
            // Get the SVG drawable and apply color changes
            val drawable = context.resources.run {
                val closeHintIcon = e_2.a(this, R.drawable.ic_close_hint, null)
                closeHintIcon?.a(false)
                
                // Change the background color to primary
                val backgroundPath = closeHintIcon?.a("background") as e_2.b_2?
                backgroundPath?.a(resolvePrimaryColor(context, R.color.colorAccent))
                
                // Make both elements transparent
                val image1Path = closeHintIcon?.a("image1") as e_2.b_2?
                image1Path?.a(Color.parseColor("#00FFFFFF"))
                
                val image2Path = closeHintIcon?.a("image2") as e_2.b_2?
                image2Path?.a(Color.parseColor("#00FFFFFF"))
                
                closeHintIcon
            }
            
            return drawable
        }
        
        /**
         * Get a color-tinted version of the x icon for the hint view
         */
        fun getCloseHintVectorTinted(context: Context): Drawable? {
            // Get the SVG drawable and apply color changes
            val drawable = context.resources.run {
                val closeHintIcon = e_2.a(this, R.drawable.ic_close_hint, null)
                closeHintIcon?.a(false)
                
                // Change the background color to primary
                val backgroundPath = closeHintIcon?.a("background") as e_2.b_2?
                backgroundPath?.a(getPrimaryColor(context))
                
                closeHintIcon
            }
            
            return drawable
        }
        
        /**
         * Gets a close hint minus vector with a white background and primary-colored elements
         */
        fun getCloseHintVectorWhite(context: Context): Drawable? {
            // Get the SVG drawable and apply color changes
            val drawable = context.resources.run {
                val closeHintIcon = e_2.a(this, R.drawable.ic_close_hint, null)
                closeHintIcon?.a(false)
                
                // Change the background color to white
                val backgroundPath = closeHintIcon?.a("background") as e_2.b_2?
                backgroundPath?.a(Color.parseColor("#FFFFFF"))

                // Change both elements to primary color
                val image1Path = closeHintIcon?.a("image1") as e_2.b_2?
                image1Path?.a(resolvePrimaryColor(context, R.color.colorAccent))
                
                val image2Path = closeHintIcon?.a("image2") as e_2.b_2?
                image2Path?.a(resolvePrimaryColor(context, R.color.colorAccent))
                
                closeHintIcon
            }
            
            return drawable
        }
        
        /**
         * Gets the close hint minus vector with only the background tinted
         */
        fun getCloseHintVectorAccent(context: Context): Drawable? {
            // Get the SVG drawable and apply color changes
            val drawable = context.resources.run {
                val closeHintIcon = e_2.a(this, R.drawable.ic_close_hint, null)
                closeHintIcon?.a(false)
                
                // Change the background color to primary
                val backgroundPath = closeHintIcon?.a("background") as e_2.b_2?
                backgroundPath?.a(resolvePrimaryColor(context, R.color.colorAccent))
                
                closeHintIcon
            }
            
            return drawable
        }
        
        /**
         * Gets a custom inbox vector with its image element tinted to use the SDK primary color
         * 
         * @param context The context to use
         * @return A tinted inbox vector drawable
         */
        fun getInboxVector(context: Context): Drawable? {
            // Get the SVG drawable directly
            return context.resources.run {
                val inboxIcon = e_2.a(this, R.drawable.ic_inbox, null)
                inboxIcon?.a(false)
                
                // Change the image path color to the primary color
                val imagePath = inboxIcon?.a("image") as e_2.b_2?
                imagePath?.a(getPrimaryColor(context))
                
                inboxIcon
            }
        }

        /**
         * Gets a custom item check vector with its background tinted to use the SDK primary color
         *
         * @param context The context to use
         * @return A tinted item check vector drawable
         */
        fun getItemCheckVector(context: Context): Drawable? {
            // Get the SVG drawable directly
            return context.resources.run {
                val itemCheckIcon = e_2.a(this, R.drawable.ic_item_check, null)
                itemCheckIcon?.a(false)

                // Change the background path color to the primary color
                val backgroundPath = itemCheckIcon?.a("background") as e_2.b_2?
                backgroundPath?.a(getPrimaryColor(context))

                itemCheckIcon
            }
        }
        
        /**
         * Gets a no organization arrow vector with both elements tinted to use the SDK primary color
         * 
         * @param context The context to use
         * @return A tinted no organization arrow vector drawable
         */
        fun getNoOrganizationArrowVector(context: Context): Drawable? {
            // Get the SVG drawable and apply color changes
            val drawable = context.resources.run {
                val noOrgArrowIcon = e_2.a(this, R.drawable.ic_no_organization_arrow, null)
                noOrgArrowIcon?.a(false)
                
                // Change both elements to primary color
                val image1Path = noOrgArrowIcon?.a("image1") as e_2.b_2?
                image1Path?.a(getPrimaryColor(context))
                
                val image2Path = noOrgArrowIcon?.a("image2") as e_2.b_2?
                image2Path?.a(getPrimaryColor(context))
                
                noOrgArrowIcon
            }
            
            return drawable
        }

        fun tintDialogButtons(dialog: AlertDialog?) {
            // Passing a null dialog does nothing. getButton returns null until the dialog has been
            // shown and its buttons created, so calling this before show() has no effect.
            dialog?.apply {
                // Only the negative and positive buttons are tinted. The neutral button keeps its
                // default color.
                getButton(AlertDialog.BUTTON_NEGATIVE)?.setTextColor(resolvePrimaryColor(context, R.color.colorAccent))
                getButton(AlertDialog.BUTTON_POSITIVE)?.setTextColor(resolvePrimaryColor(context, R.color.colorAccent))
            }
        }
    }
}
