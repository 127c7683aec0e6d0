/*
 * Shows an alert panel: a layout filled with the title and message, then one OK button, or OK plus
 * a close button when isConfirmation is set. Both buttons and the action items report through
 * onActionClicked, where 0 means confirm and 1 means close; that call records confirmed and hides
 * the page. On destroy, the result listener receives cancel only for a confirmation that was not
 * confirmed, and confirm in every other case. fillPage and getActions read isConfirmation and the
 * button texts, so set them before those run.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.ViewControl;

import java.util.ArrayList;

/**
 * AlertDialogueScene.
 */
public class AlertDialogueScene extends MessageScene {

    protected ViewControl descriptionLayout = null;
    protected String title = null;
    protected String message = null;
    /**
     * The default labels are read from resources when the scene is constructed. The setters below
     * replace them.
     */
    protected String confirmButtonText = getString(R.string.common_actionbar_ok);
    protected String closeButtonText = getString(R.string.common_actionbar_close);
    protected OnAlertResultListener resultListener = null;
    /**
     * Set by onActionClicked and read in onDestroy to pick confirm or cancel.
     */
    protected boolean confirmed = false;
    protected float buttonHeight = 2f;
    protected float buttonPadding = .5f;
    protected float buttonWidth = 5.6f;
    protected boolean isConfirmation;

    public AlertDialogueScene(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
        setSize(18, 18);
        touchForHide = false;
    }

    @Override
    public void fillPage(FrameLayout container) {
        final float panelWidth = container.getWidth();
        final float panelHeight = container.getHeight();
        final float centerWidth = panelWidth / 2f;
        // The description fills the space above the button row. For example, an 18-high container
        // gives 18 - 2 - 0.5 = 15.5.
        final float descriptionHeight = panelHeight - buttonHeight - buttonPadding;
        descriptionLayout = new ViewControl(getBravebexContext());
        // The top-centre pivot anchors the panel's top edge at y 0, centred on centerWidth.
        descriptionLayout.setPivot(0.5f, 0.0f);
        descriptionLayout.setLayoutId(R.layout.simple_alert_message);
        descriptionLayout.setFixedSize(panelWidth, descriptionHeight);
        descriptionLayout.setX(centerWidth);
        // Starts fully transparent. onDescriptionRendered raises the target alpha to 1 once the
        // layout has rendered.
        descriptionLayout.setAlpha(0);
        descriptionLayout.setOnInflateListener(view -> populateDescription(view));
        descriptionLayout.setOnRenderListener(view -> onDescriptionRendered(view));
        container.addControl(descriptionLayout);
        // This is the centre of the button row. With height 18 it is 18 - 1 - 0.5 = 16.5, so each
        // button's bottom edge sits at 17.5, leaving the padding below.
        final float buttonsTopOffset = panelHeight - buttonHeight / 2f - buttonPadding;
        // Alone, the confirm button is centred. With a close button, each is offset by half a
        // width plus padding. For a centre of 9, confirm sits at 5.7 and close at 12.3, leaving a
        // gap of twice the padding between them.
        addButton(container, confirmButtonText, centerWidth + (isConfirmation ? (-buttonWidth / 2f - buttonPadding) : 0),
            buttonsTopOffset, new OnControlClick() {
                @Override
                public void click(Control control) {
                    onActionClicked(0);
                }
            }
        );
        if(isConfirmation) {
            addButton(container, closeButtonText, centerWidth + (buttonWidth / 2f + buttonPadding),
                buttonsTopOffset, new OnControlClick() {
                    @Override
                    public void click(Control control) {
                        onActionClicked(1);
                    }
                }
            );
        }
    }

    private void populateDescription(final View inflatedLayout) {
        final TextView titleView = (TextView) inflatedLayout.findViewById(R.id.title);
        // An empty or null title or message keeps whatever text the layout already holds.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        final TextView descriptionView = (TextView) inflatedLayout.findViewById(R.id.description);
        if (descriptionView != null && !TextUtils.isEmpty(message)) {
            descriptionView.setText(message);
        }
    }

    private void onDescriptionRendered(final ViewControl control) {
        descriptionLayout.setTargetAlpha(1.0f);
    }

    private void addButton(FrameLayout container, final String text, final float x, final float y, OnControlClick listener) {
        final ViewControl button = new ViewControl(getBravebexContext());
        button.setPivot(0.5f, 0.5f);
        button.setFixedSize(buttonWidth, buttonHeight);
        button.setPosition(x, y, 0);
        button.setLayoutId(R.layout.simple_button);
        // The label is set only when the layout inflates, so the text passed here is captured at
        // the time fillPage runs.
        button.setOnInflateListener((inflatedLayout) -> setButtonLabel(text, button, inflatedLayout));
        button.setOnClickListener(listener);
        // Focus mirrors the pressed state. The view is redrawn only when that state actually
        // changes.
        button.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control control) {
                if (!button.isPressed()) {
                    button.setPressed(true);
                    button.invalidateView();
                }
            }

            @Override
            public void onControlUnfocused(final Control control) {
                if (button.isPressed()) {
                    button.setPressed(false);
                    button.invalidateView();
                }
            }
        });
        button.invalidateView();
        container.addControl(button);
    }

    private static void setButtonLabel(final String text, final ViewControl newButton, final View inflatedLayout) {
        final TextView label = (TextView) inflatedLayout.findViewById(R.id.title);
        label.setText(text);
        newButton.invalidateView();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultListener(OnAlertResultListener resultListener) {
        this.resultListener = resultListener;
    }

    @Override
    public void onDestroy() {
        if (resultListener != null) {
            // Alerts that are not confirmations always report confirm, however they close.
            if(isConfirmation && !confirmed) {
                resultListener.cancel();
            } else {
                resultListener.confirm();
            }
        }
        super.onDestroy();
    }

    public void setConfirmation(boolean isConfirmation) {
        this.isConfirmation = isConfirmation;
    }

    @Override
    protected ArrayList<ActionsScene.ActionItem> getActions() {
        final ArrayList<ActionsScene.ActionItem> actions = new ArrayList<>();
        // These ids match the values the on-screen buttons pass, so both routes share
        // onActionClicked.
        actions.add(new ActionsScene.ActionItem(0, R.drawable.check_icon_normal,
            R.drawable.check_icon_pressed, getString(R.string.common_actionbar_ok)));
        if(isConfirmation) {
            actions.add(new ActionsScene.ActionItem(1, R.drawable.close_icon_normal,
                R.drawable.close_icon_pressed, getString(R.string.common_actionbar_close)));
        }
        return actions;
    }

    @Override
    public void onActionClicked(final int action) {
        // Any action other than 0 counts as not confirmed.
        confirmed = action == 0;
        hidePage();
    }

    public void setConfirmButtonText(String confirmButtonText) {
        this.confirmButtonText = confirmButtonText;
    }

    public void setCloseButtonText(String closeButtonText) {
        this.closeButtonText = closeButtonText;
    }

    public interface OnAlertResultListener {
        void confirm();

        void cancel();
    }
}
