/*
 * Lets the user type a zip code, starts a freight search through a FreightController and passes
 * the result to registered FreightResultView listeners. The calculate button reveals the input
 * layout. The search key, once nine characters are in, disables the field, shows the spinner and
 * calls the controller. Results come back through the rx Observer callbacks: onNext hands them to
 * showFreightResult, which sends each listener to showFreightError or setFreight, and onError
 * turns the field back on. setFreightController must be called before any search, and listeners
 * are added with addFreightResultView.
 */
package com.b2w.droidwork.customview.freight;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.b2w.droidwork.customview.card.BaseCompatCardView;
import com.b2w.droidwork.form.FreightEditText;
import com.b2w.droidwork.form.textwatcher.ZipCodeTextWatcher;
import com.b2w.droidwork.model.freight.Freight;
import com.b2w.droidwork.model.freight.FreightProduct;
import com.b2w.droidwork.presenter.freight.FreightController;
import com.b2w.droidwork.presenter.freight.FreightResultView;
import com.b2w.droidwork.presenter.freight.FreightView;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * Acts as FreightView toward the controller, as a FreightResultView so it can show warnings and
 * errors in its own FreightErrorView, and as an Observer that receives search results.
 */
public class FreightCardView extends BaseCompatCardView implements FreightView, FreightResultView, Observer<Freight> {

    private TextView mRecalculateButton;
    private TextView mCalculateButton;
    private LinearLayout mFreightCalculateLayout;

    private ProgressBar mProgressBar;
    private FreightEditText mFreightEditText;
    private View mFocusThief;
    private FreightErrorView mFreightErrorView;
    private FreightController mFreightController;
    /**
     * Listeners are notified in the order they were added, and a view added twice is notified
     * twice.
     */
    private List<FreightResultView> mFreightResultListView = new ArrayList<>();

    public FreightCardView(Context context) {
        // init uses mIdentifierUtils from the base class and looks up child views by identifier,
        // so it must run after super.
        super(context, null, "view_freight");
        init();
    }

    public FreightCardView(Context context, AttributeSet attrs) {
        super(context, attrs, "view_freight");
        init();
    }

    private void init() {
        setRadius(0.0f);

        mRecalculateButton = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_recalculate"));
        mCalculateButton = (TextView) findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_calculate"));
        mProgressBar = (ProgressBar) findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_progress_bar"));
        mFreightErrorView = (FreightErrorView) findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_error_view"));
        // init layout that have freight stuff

        mFreightCalculateLayout = (LinearLayout) findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_calculate_layout"));
        mFocusThief = findViewById(mIdentifierUtils.getItemIdByIdentifier("focus_thief"));
        mFreightEditText = (FreightEditText) findViewById(mIdentifierUtils.getItemIdByIdentifier("freight_zip_code"));
        // Caps the field at 9 characters, which is the same length isZipCodeFilled requires before
        // a search starts.
        mFreightEditText.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
        mFreightEditText.getEditText().addTextChangedListener(new ZipCodeTextWatcher(mFreightEditText.getEditText()));
        mFreightEditText.getEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts both to a hardware search key and to the IME search action; event can be
                // null, so it is checked before its key code is read.
                if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // With fewer than 9 characters nothing happens, but the action is still
                    // consumed by the return below.
                    if (FreightCardView.this.isZipCodeFilled()) {
                        // Listener spinners are hidden and only this card's own spinner is shown
                        // while the request runs.
                        FreightCardView.this.hideFreightProgress();
                        mProgressBar.setVisibility(VISIBLE);
                        FreightCardView.this.hideKeyboard();
                        FreightCardView.this.getEditText().getEditText().setEnabled(false);
                        // The disabled field can't keep focus usefully, so focus moves to the
                        // placeholder view.
                        mFocusThief.requestFocus();
                        mFreightEditText.getEditText().hideIcon();
                        // Needs setFreightController to have been called first; the answer returns
                        // through onNext or onError.
                        mFreightController.callFreightSearch();
                    }
                }
                // Every editor action is consumed, not only search, so the IME's default handling
                // never runs for this field.
                return true;
            }
        });

        mCalculateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // hide button and show layout freight layout
                mRecalculateButton.setVisibility(GONE);
                mCalculateButton.setVisibility(GONE);
                mFreightCalculateLayout.setVisibility(VISIBLE);
                if (mFreightEditText.getEditText().requestFocus()) {
                    showKeyboard();
                }
            }
        });

        mRecalculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecalculateButton.setVisibility(GONE);
                // Turns the field back on after a search disabled it and empties it, so a full zip
                // must be typed again.
                getEditText().getEditText().setEnabled(true);
                getEditText().getEditText().setText("");
                if (mFreightEditText.getEditText().requestFocus()) {
                    showKeyboard();
                }
            }
        });
    }

    public FreightEditText getEditText() {
        return mFreightEditText;
    }

    /**
     * Counts the displayed characters, so any formatting characters count toward the 9; the
     * digits-only form comes from getCleanZip.
     */
    public Boolean isZipCodeFilled() {
        return getEditText().getText().length() == 9;
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mFreightEditText.getEditText().getApplicationWindowToken(), 0);
    }

    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Callers only ask for the keyboard after requestFocus on the field succeeded.
        imm.showSoftInput(mFreightEditText.getEditText(), InputMethodManager.SHOW_IMPLICIT);
    }

    public void resetFreightLayout() {
        // Only the calculate button and input layout are reset; the recalculate button keeps its
        // visibility.
        mCalculateButton.setVisibility(VISIBLE);
        mFreightCalculateLayout.setVisibility(GONE);
    }

    public void enableEditText() {
        // Stops listener spinners and the card spinner, makes the field editable again and focuses
        // the FreightEditText wrapper.
        hideFreightProgress();
        mProgressBar.setVisibility(GONE);
        getEditText().getEditText().setEnabled(true);
        getEditText().requestFocus();
    }

    @Override
    public String getCleanZip() {
        // Removes every non-digit, e.g. "12345-678" becomes "12345678"; an empty field yields an
        // empty string.
        return mFreightEditText.getText().replaceAll("[^\\d]", "");
    }

    @Override
    public void clearZip() {
        // Full reset: empty field, calculate button back, input hidden, spinners off and field
        // editable.
        getEditText().getEditText().setText("");
        resetFreightLayout();
        enableEditText();
    }

    @Override
    public void showFreightResult(Freight freight) {
        // Ao mostrar o resultado do frete todas as views que ouvem ele serao atualizadas
        mFreightErrorView.hideError();
        // The recalculate button shows for errors and successes alike, and spinners stop before
        // any listener is updated.
        mRecalculateButton.setVisibility(VISIBLE);
        mFreightEditText.getEditText().hideIcon();
        mFreightEditText.getEditText().clearFocus();
        hideFreightProgress();
        mProgressBar.setVisibility(GONE);
        for (FreightResultView freightResultView : mFreightResultListView) {
            // hasErrors gives the same answer for every listener, so all of them take the same
            // branch; with no listeners only the card's own widgets change.
            if (freight.hasErrors())
                freightResultView.showFreightError(freight);
            else
                freightResultView.setFreight(freight);
        }
    }

    @Override
    public void addFreightResultView(FreightResultView freightResultView) {
        mFreightResultListView.add(freightResultView);
    }

    @Override
    public void setFreightController(FreightController freightController) {
        mFreightController = freightController;
    }

    @Override
    public void setFreight(Freight freight) {
        // Se o frete tiver algum warning, significa que mostrando o texto correspondente
        if (freight.hasWarning()) {
            // showWarning fills in texts only for codes it knows, but the error view is made
            // visible in either case.
            mFreightErrorView.showWarning(freight.getWarning());
            mFreightErrorView.setVisibility(VISIBLE);
        } else {
            mFreightErrorView.setVisibility(GONE);
        }
    }

    @Override
    public void setFreight(FreightProduct freightProduct) {
        // do nothing
    }

    @Override
    public void showFreightError(Freight freight) {
        // The "cause" entry is mapped by FreightErrorView: known warning codes switch to warning
        // mode, unknown causes fall back to a generic message.
        mFreightErrorView.showError(
                freight.getErrorResponse().getAdditionalInfo().get("cause"));
        mFreightErrorView.setVisibility(VISIBLE);
    }

    @Override
    public void showFreightProgress() {
        // Any old error or warning is hidden while a new lookup loads.
        mFreightErrorView.setVisibility(GONE);
        for (FreightResultView freightResultView : mFreightResultListView) {
            // Listeners that are themselves a FreightView, such as this card if it was added, are
            // skipped so this method never calls back into itself.
            if (!(freightResultView instanceof FreightView))
                freightResultView.showFreightProgress();
        }
    }

    @Override
    public void hideFreightProgress() {
        for (FreightResultView freightResultView : mFreightResultListView) {

            // Same FreightView skip as in showFreightProgress, which keeps this from recursing.
            if (!(freightResultView instanceof FreightView)) {
                freightResultView.hideFreightProgress();
            }
        }
    }

    @Override
    public void onCompleted() {
        // do nothing

    }

    @Override
    public void onError(Throwable e) {
        // Errors are printed, then the progress is hidden and the zip field is turned back on.
        e.printStackTrace();
        enableEditText();
    }

    @Override
    public void onNext(Freight freight) {
        // Each emitted Freight is shown at once, which is why onCompleted has nothing left to do.
        showFreightResult(freight);
    }
}
