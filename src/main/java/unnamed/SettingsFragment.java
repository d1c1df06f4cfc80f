/*
 * Builds the widget style settings screen from an XML preference resource and connects its choices
 * to stored values and to the live preview. For each of the style, text colour and widget colour
 * categories, it reads the saved key from the app's private SharedPreferences, falls back to that
 * type's DEFAULT when no entry matches, and hands the entries, the selection, two SettingsLambda
 * instances and a listener to PreferenceBinder. The theme list and the transparency slider get
 * PreviewUpdater listeners that point at the same preview preference. Finally, the saved style
 * decides through applyStyleVisibility which colour controls are shown.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceCategory;

import com.zalvavan.pimiwidget.settings.SliderPreference;
import com.zalvavan.pimiwidget.settings.WidgetPreviewPreference;

import java.util.Iterator;
import java.util.List;

public final class SettingsFragment extends BasePreferenceFragment {


    /**
     * String resource id used as the screen title, set once in the constructor and returned by
     * getTitleRes.
     */
    public final int styleResId;

    public SettingsFragment() {
        this.styleResId = com.zalvavan.pimiwidget.R.string.config_widget_style;
    }

    @Override
    public final int getTitleRes() {
        return this.styleResId;
    }

    @Override
    public final void onCreatePreferences(String rootKey) {
        setPreferencesFromResource(com.zalvavan.pimiwidget.R.xml.pimi_widget_prefs_style, rootKey);
        Context context=this.requireContext();
        // Each findPreference lookup returns null when the XML has no such key, so every block
        // below that uses one is guarded by its own null check. widgetPreview is still handed to
        // the listeners even when it is null.
        final WidgetPreviewPreference widgetPreview=this.findPreference("preview_widget");
        final PreferenceCategory styleCat=this.findPreference("category_widget_style");
        final PreferenceCategory textCat=this.findPreference("category_text_color");
        final PreferenceCategory widgetCat=this.findPreference("category_widget_color");

        final ListPreference themeList=this.findPreference("widget_theme_list");
        final SliderPreference transparencySlider=this.findPreference("widget_transparency");
        if(styleCat!=null){
            List entries=WidgetStyle.ENTRIES;
            SharedPreferences prefs=context.getSharedPreferences(PreferenceNames.getPreferencesName(context),Context.MODE_PRIVATE);
            // A missing value gives null, and equals against null is false for every entry, so the
            // loop leaves saved null and DEFAULT is chosen. The same lookup is repeated for each
            // category below.
            String savedKey=prefs.getString("widget_style_list",null);
            // Saved choice, or the default when no entry matches
            WidgetStyle saved=null;
            Iterator it=entries.iterator();
            while(it.hasNext()){
                WidgetStyle candidate=(WidgetStyle)it.next();
                if(candidate.key.equals(savedKey)){saved=candidate;break;}
            }
            WidgetStyle selected=saved==null?WidgetStyle.DEFAULT:saved;
            SettingsLambda keyOf=new SettingsLambda((byte)5);
            SettingsLambda titleOf=new SettingsLambda((byte)9);
            // The listener gets the context, both colour categories, the slider and the preview
            // before binding, so it holds the same preference objects found above.
            StyleChangeListener listener=new StyleChangeListener();
            listener.context=context;
            listener.widgetColorCategory=widgetCat;
            listener.textColorCategory=textCat;
            listener.transparencySlider=transparencySlider;
            listener.preview=widgetPreview;
            PreferenceBinder.bindCategoryChoices(styleCat,entries,selected,keyOf,titleOf,listener);
        }
        if(textCat!=null){
            List entries=TextColorChoice.ENTRIES;
            SharedPreferences prefs=context.getSharedPreferences(PreferenceNames.getPreferencesName(context),Context.MODE_PRIVATE);
            String savedKey=prefs.getString("text_color_list",null);
            TextColorChoice saved=null;
            Iterator it=entries.iterator();
            while(it.hasNext()){
                TextColorChoice candidate=(TextColorChoice)it.next();
                if(candidate.key.equals(savedKey)){saved=candidate;break;}
            }
            TextColorChoice selected=saved==null?TextColorChoice.DEFAULT:saved;
            SettingsLambda keyOf=new SettingsLambda((byte)10);
            SettingsLambda titleOf=new SettingsLambda((byte)11);
            // ColorChangeListener is built with selector 1 here and with 0 for the widget colour
            // category below. Each instance gets only the context and the preview.
            ColorChangeListener listener=new ColorChangeListener((byte)1);
            listener.context=context;
            listener.preview=widgetPreview;
            PreferenceBinder.bindCategoryChoices(textCat,entries,selected,keyOf,titleOf,listener);
        }
        if(widgetCat!=null){
            List entries=WidgetColor.ENTRIES;
            SharedPreferences prefs=context.getSharedPreferences(PreferenceNames.getPreferencesName(context),Context.MODE_PRIVATE);
            String savedKey=prefs.getString("widget_color_list",null);
            WidgetColor saved=null;
            Iterator it=entries.iterator();
            while(it.hasNext()){
                WidgetColor candidate=(WidgetColor)it.next();
                if(candidate.key.equals(savedKey)){saved=candidate;break;}
            }
            WidgetColor selected=saved==null?WidgetColor.DEFAULT:saved;
            SettingsLambda keyOf=new SettingsLambda((byte)12);
            SettingsLambda titleOf=new SettingsLambda((byte)6);
            ColorChangeListener listener=new ColorChangeListener((byte)0);
            listener.context=context;
            listener.preview=widgetPreview;
            PreferenceBinder.bindCategoryChoices(widgetCat,entries,selected,keyOf,titleOf,listener);
        }
        // Unlike the three categories, the theme list is bound with WidgetTheme.DEFAULT as its
        // selection, and no saved key is read for it here.
        if(themeList!=null){
            SettingsLambda keyOf=new SettingsLambda((byte)7);
            SettingsLambda titleOf=new SettingsLambda((byte)8);
            PreviewUpdater updater=new PreviewUpdater((byte)0);
            updater.preview=widgetPreview;
            PreferenceBinder.bindListChoices(themeList,WidgetTheme.ENTRIES,WidgetTheme.DEFAULT,keyOf,titleOf,updater);
        }
        if(transparencySlider!=null){
            PreviewUpdater updater=new PreviewUpdater((byte)1);
            updater.preview=widgetPreview;
            // The slider gets its listener by direct field assignment rather than through
            // PreferenceBinder.
            transparencySlider.changeListener=updater;
        }
        // The saved style is looked up again outside the styleCat block, so visibility is applied
        // even when the style category is absent, with the same DEFAULT fallback.
        SharedPreferences prefs=context.getSharedPreferences(PreferenceNames.getPreferencesName(context),Context.MODE_PRIVATE);
        String savedKey=prefs.getString("widget_style_list",null);
        List entries=WidgetStyle.ENTRIES;
        WidgetStyle saved=null;
        Iterator it=entries.iterator();
        while(it.hasNext()){
            WidgetStyle candidate=(WidgetStyle)it.next();
            if(candidate.key.equals(savedKey)){saved=candidate;break;}
        }
        applyStyleVisibility(saved==null?WidgetStyle.DEFAULT:saved, widgetCat, textCat, transparencySlider);
    }

    /**
     * Ordinals 0 and 1 show the text colour category and hide the widget colour category and the
     * transparency slider; ordinal 2 does the reverse. Null arguments are skipped, so a screen
     * missing one preference still has the others toggled.
     */
    public static void applyStyleVisibility(final WidgetStyle style, final PreferenceCategory widgetCat, final PreferenceCategory textCat, final SliderPreference transparency) {
        // Tied to WidgetStyle declaration order: reordering constants changes which branch runs,
        // and a new constant reaches Errors.noWhenBranch until a case is added.
        switch(style.ordinal()){
            case 0:
            case 1:
                if(textCat!=null)textCat.setVisible(true);
                if(widgetCat!=null)widgetCat.setVisible(false);
                if(transparency!=null)transparency.setVisible(false);
                break;
            case 2:
                if(textCat!=null)textCat.setVisible(false);
                if(widgetCat!=null)widgetCat.setVisible(true);
                if(transparency!=null)transparency.setVisible(true);
                break;
            default:
                Errors.noWhenBranch();

        }
    }
}
