/*
 * Builds and shows modal dialogs on top of a BaseActivity, from one-button warnings to two-button
 * or non-cancelable alerts. Each public entry point turns its texts and callbacks into a dialog
 * view model and passes it to showCustomDialog along with a layout and a cancelable flag. While
 * the activity is not running, showing is deferred: first to the content view's message queue,
 * then, if the activity is still not running, to an action stored on the activity. Once shown, the
 * layout is bound to the view model and the activity's blurable frame is blurred, and dismissing
 * the dialog unblurs it through CustomDialog's dismiss action.
 */
package com.brasalix.service;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;

import com.brasalix.R;
import com.brasalix.activity.BaseActivity;
import com.brasalix.engine.contracts.DialogDismissCallback;
import com.brasalix.presentation.BaseDialogViewModel;
import com.brasalix.presentation.CustomDialogViewModel;
import com.brasalix.presentation.WarningDialogViewModel;
import com.brasalix.view.BlurableFrameLayout;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

public class UserDialogService {

	/**
	 * The single shared instance, created by getService on its first call and reused after that.
	 */
	private static UserDialogService service;
	private final Logger log = LoggerFactory.getLogger(UserDialogService.class);

	private UserDialogService() {
	}

	public static UserDialogService getService() {
		if (service == null) {
			service = new UserDialogService();
		}

		return service;
	}

	public void showMessageDialog(final BaseActivity activity, @StringRes final int alertType, final String description,
			final String header, final String buttonText) {
		// Passing null makes the six-argument overload use a no-op callback.
		showMessageDialog(activity, alertType, description, header, buttonText, null);
	}

	public void showMessageDialog(final BaseActivity activity, @StringRes final int alertType, final String description,
			final String header, final String buttonText, final DialogDismissCallback dialogDismiss) {
		// A null dismiss callback is replaced by an empty lambda, so the view model always has
		// something to call.
		WarningDialogViewModel dialogVM = new WarningDialogViewModel.Builder(activity)
				.title(header).description(description).button(buttonText)
				.callback(dialogDismiss == null ? () -> {
				} : dialogDismiss).build();
		showWarningDialog(activity, alertType, dialogVM);
	}

	public void showMessageDialogPermanent(final BaseActivity activity, @StringRes final int alertMessage,
			final String description, final String header, final String buttonText,
			final DialogDismissCallback dialogDismiss) {
		// The dialog is marked permanent and shown with cancelable false, so back or an outside
		// touch cannot close it and only the positive action is left; a null callback becomes a
		// no-op.
		CustomDialogViewModel customDialogViewModel = new CustomDialogViewModel.Builder().header(header)
				.description(description).positiveActionText(buttonText)
				.positiveReceiver(dialogDismiss != null ? dialogDismiss::onDismissDialog : () -> {
				}).isPermanentDialog(true).build();
		showAlertDialog(activity, activity.getString(alertMessage), customDialogViewModel, false);
	}

	public void showMessageDialog(final BaseActivity activity, @StringRes final int title, final String description,
			final String header, final String positiveActionText, final String negativeActionText,
			final DialogDismissCallback dialogPositiveCallback, final DialogDismissCallback dialogNegativeCallback) {
		CustomDialogViewModel customDialogViewModel = new CustomDialogViewModel.Builder()
				.header(header).description(description).positiveActionText(positiveActionText)
				.negativeActionText(negativeActionText)
				.positiveReceiver(dialogPositiveCallback != null ? dialogPositiveCallback::onDismissDialog : () -> {
				})
				.negativeReceiver(dialogNegativeCallback != null ? dialogNegativeCallback::onDismissDialog : () -> {
				}).build();
		// The two-button variant is cancelable, and each null callback becomes a no-op, so either
		// button can be pressed without a callback being set.
		showAlertDialog(activity, activity.getString(title), customDialogViewModel, true);
	}

	public void showAlertDialog(final BaseActivity activity, final String alertMessagePostDelayed,
			final BaseDialogViewModel dialogVM, boolean cancelable) {
		showCustomDialog(activity, R.layout.dialog_alert, alertMessagePostDelayed, dialogVM, cancelable);
	}

	public void showWarningDialog(final BaseActivity activity, @StringRes final int alertMessagePostDelayed,
			final WarningDialogViewModel dialogVM) {
		// Warning dialogs always use the warning layout and are always cancelable; the string
		// resource is resolved here before it is passed on.
		showCustomDialog(activity, R.layout.dialog_warning, activity.getString(alertMessagePostDelayed), dialogVM,
				true);
	}

	private void showCustomDialog(final BaseActivity activity, final @LayoutRes int layout, final String state,
			final BaseDialogViewModel viewModel, boolean isCancellable) {
		// When the activity is not running, the request is posted to the content view's queue so
		// it runs on a later pass of the UI thread, which gives the activity a chance to become
		// running first.
		if (!activity.isRunning()) {
			View decor = activity.getWindow().findViewById(android.R.id.content);
			decor.post(() -> doShowCustomDialog(activity, layout, state, viewModel, isCancellable));
		} else {
			doShowCustomDialog(activity, layout, state, viewModel, isCancellable);
		}
	}

	private void doShowCustomDialog(final BaseActivity activity, final @LayoutRes int layout, final String state,
			final BaseDialogViewModel viewModel, final boolean isCancellable) {
		// The check runs again because the posted request may still find the activity not running;
		// in that case the request is stored on the activity through setPostResumeDialogAction
		// instead of being shown now.
		if (!activity.isRunning()) {
			log.warn("Attempted to show dialog from non-running activity");
			activity.setPostResumeDialogAction(
					() -> showDialogMessage(activity, layout, state, viewModel, isCancellable));
		} else {
			showDialogMessage(activity, layout, state, viewModel, isCancellable);
		}
	}

	private void showDialogMessage(final BaseActivity activity, final @LayoutRes int layout, final String state,
			final BaseDialogViewModel viewModel, boolean isCancellable) {
		// Bundles one show request's layout, state text, view model and cancelable flag before it
		// is displayed.
		showDialog(activity, new DialogComponentsContainer(layout, state, viewModel, isCancellable));
	}

	private void showDialog(final BaseActivity activity, final DialogComponentsContainer container) {
		blurAndShowDialog(activity, container);
	}

	private void blurAndShowDialog(final BaseActivity activity, final DialogComponentsContainer container) {
		BaseDialogViewModel viewModel = container.getViewModel();
		// Inflates the given layout and binds it to the view model; the blurable frame may be
		// absent from the activity's layout, and then no blur or unblur happens.
		final View view = activity.inflateAndBind(container.getLayout(), viewModel);
		final BlurableFrameLayout frameLayout = (BlurableFrameLayout) activity.findViewById(R.id
				.blurable_frame_layout);
		final CustomDialog alert = createAlertDialog(activity);
		// Gives the view model a controller whose dismiss goes through CustomDialog's override, so
		// closing the dialog from the view model also runs the unblur action.
		viewModel.setDialogController(alert::dismiss);
		alert.setContentView(view);
		if (frameLayout != null) {
			// Blurring is posted rather than run at once, so it happens on a later pass of the
			// frame's UI thread.
			frameLayout.post(frameLayout::blurView);
		}
		// Runs after every dismiss except quietDismiss, which clears this action first.
		alert.setDismissAction(() -> {
			if (frameLayout != null) {
				activity.runOnUiThread(frameLayout::unblurView);
			}
		});
		alert.setCancelable(container.isCancellable());
		showAnimatedDialog(alert);
	}

	private void showAnimatedDialog(Dialog dialog) {
		// The window animation has to be set before show so that it applies to the dialog's
		// entrance.
		dialog.getWindow().getAttributes().windowAnimations = R.style.AlertDialogAnimation;
		dialog.show();
	}

	private CustomDialog createAlertDialog(final BaseActivity activity) {
		CustomDialog alert = new CustomDialog(activity, R.style.AlertDialog);
		// Requesting no title has to come before setContentView, which blurAndShowDialog calls
		// only after this method returns.
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return alert;
	}

	/**
	 * An immutable bundle holding the arguments of a single show request.
	 */
	public class DialogComponentsContainer {

		@LayoutRes
		private final int layout;
		private final String state;
		private final BaseDialogViewModel viewModel;
		private final boolean isCancellable;

		public DialogComponentsContainer(@LayoutRes int layout, String state, BaseDialogViewModel viewModel,
				boolean isCancellable) {
			this.layout = layout;
			this.state = state;
			this.viewModel = viewModel;
			this.isCancellable = isCancellable;
		}

		public int getLayout() {
			return layout;
		}

		public String getState() {
			return state;
		}

		public BaseDialogViewModel getViewModel() {
			return viewModel;
		}

		public boolean isCancellable() {
			return isCancellable;
		}
	}

	public interface DialogDismissAction {
		void onDismiss();
	}

	/**
	 * A Dialog that runs an optional action after each dismiss; blurAndShowDialog uses it to undo
	 * the background blur.
	 */
	public class CustomDialog extends Dialog {

		private DialogDismissAction dismissAction;

		public CustomDialog(final Context context, final int theme) {
			super(context, theme);
		}

		/**
		 * Clears the action first, so this dismissal and any later one skip it; for a dialog
		 * created by blurAndShowDialog, the background stays blurred.
		 */
		public void quietDismiss() {
			dismissAction = null;
			dismiss();
		}

		public void setDismissAction(final DialogDismissAction dismissAction) {
			this.dismissAction = dismissAction;
		}

		@Override
		public void dismiss() {
			// The base dismissal happens before the action, so the action runs once the dialog has
			// been closed.
			super.dismiss();
			if (dismissAction != null) {
				dismissAction.onDismiss();
			}
		}
	}

	/**
	 * Handed to view models so they can close their own dialog without holding a reference to it.
	 */
	public interface DialogController {

		void dismiss();

	}

	/**
	 * Contract for receiving a DialogController; blurAndShowDialog calls setDialogController on
	 * each view model before the dialog is shown.
	 */
	public interface DialogControllerReceiver {

		void setDialogController(final DialogController dialogController);

	}
}
