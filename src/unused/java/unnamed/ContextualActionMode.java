/*
 * Runs an action mode whose title, subtitle, custom view and title-optional flag live on an
 * ActionBarContextView, so those setters and getters pass straight through to that view. Menu work
 * goes through the ModeCallback: invalidateMenu asks it to prepare the menu, refreshMenu does that
 * and then shows the overflow, and finish reports the mode destroyed. The context, contextView,
 * callback and menu fields are public and must be set before these methods run, since only the
 * custom-view reference is null-checked.
 */
package unnamed;

import android.content.Context;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

/**
 * Action mode shown in an ActionBarContextView.
 */
public final class ContextualActionMode extends ActionModeBase implements MenuCallback {

    // region Fields
    public Context context;
    public ActionBarContextView contextView;
    public ModeCallback callback;
    public WeakReference customViewRef;
    public boolean finished;
    public ModeMenu menu;
    // endregion

    // region Methods

    /**
     * Finishes the mode once and notifies the callback.
     */
    @Override
    public final void finish() {
        // Later calls return before reaching the callback, so onDestroyMode runs only on the first
        // call.
        if (this.finished) {
            return;
        }
        this.finished = true;
        this.callback.onDestroyMode(this);
    }

    @Override
    public final boolean onActionItemClicked(ModeMenu menu, MenuItem item) {
        // The callback's wrapped object must be a SunImageBinding, or this cast throws
        // ClassCastException.
        return ((SunImageBinding) this.callback.wrapped).onItemClicked(this, item);
    }

    /**
     * Defensive fallback — returns null when the custom view has been
     * garbage-collected or was never installed.
     */
    @Override
    public final View getCustomView() {
        WeakReference weakReference = this.customViewRef;
        if (weakReference != null) {
            return (View) weakReference.get();
        }
        return null;
    }

    @Override
    public final ModeMenu getMenu() {
        return this.menu;
    }

    @Override
    public final MenuInflater getMenuInflater() {
        // Each call builds a new inflater from the context view's context, not from this.context.
        return new CompatMenuInflater(this.contextView.getContext());
    }

    @Override
    public final void refreshMenu(ModeMenu changedMenu) {
        // The menu is prepared first, so the overflow opens on an up-to-date menu; a null
        // presenter skips only the overflow step.
        invalidateMenu();
        OverflowPresenter presenter = this.contextView.f;
        if (presenter != null) {
            presenter.showOverflowMenu();
        }
    }

    @Override
    public final CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public final CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public final void invalidateMenu() {
        this.callback.onPrepareMode(this, this.menu);
    }

    @Override
    public final boolean isTitleOptional() {
        return this.contextView.u;
    }

    @Override
    public final void setCustomView(View view) {
        this.contextView.setCustomView(view);
        // Only a weak reference is kept, so getCustomView can return null once the view is
        // collected; passing null clears it.
        this.customViewRef = view != null ? new WeakReference(view) : null;
    }

    @Override
    public final void setSubtitle(int resId) {
        // The resource is resolved through this.context, then follows the CharSequence setter.
        setSubtitle(this.context.getString(resId));
    }

    @Override
    public final void setSubtitle(CharSequence charSequence) {
        this.contextView.setSubtitle(charSequence);
    }

    @Override
    public final void setTitle(int resId) {
        setTitle(this.context.getString(resId));
    }

    @Override
    public final void setTitle(CharSequence charSequence) {
        this.contextView.setTitle(charSequence);
    }

    @Override
    public final void setTitleOptional(boolean titleOptional) {
        // The flag is stored on this mode and also handed to the view.
        this.titleOptional = titleOptional;
        this.contextView.setTitleOptional(titleOptional);
    }

    // endregion
}
