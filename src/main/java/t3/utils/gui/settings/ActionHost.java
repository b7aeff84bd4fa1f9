/*
 * Builds a settings section with two parts: the signed-in user's account and the licenses and
 * trials found for this installation. The construction path is constructor, createContent,
 * buildAccountSection and then buildLicenseSection, and each builder ends by filling its widgets
 * from LicenseRegistry. Listener objects created with a reference to this section call the
 * package-level methods (onAccountAction, refreshLicenseStatusAsync, onImportLicense,
 * reloadAccount) to act on the account or licenses. After any change, reloadAccount runs on the UI
 * thread to reload license data and the main window and, on some platforms, rebuild this section's
 * widgets.
 */
package t3.utils.gui.settings;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import t3.common.account.CodeReceiver;
import t3.common.account.LicenseServerSettings;
import t3.common.license.License;
import t3.common.importdialog.ImportLicenseDialog;
import t3.common.edition.FreeEdition;
import app.eldanex.gui.AppWindow;
import eldanex.mongodb.app.AppLauncher;
import app.utils.AppInfo;
import app.utils.Platform2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.PreferenceSection;
import t3.utils.gui.licensing.LicenseSummary;
import t3.utils.gui.licensing.LicenseRegistry;
import t3.utils.gui.licensing.LicenseStatusPanel;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.nps.NpsSurveyManager;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * The account area keeps three alternative panels in one container and shows at most one at a
 * time, while the license area rebuilds its list of status panels from scratch on each refresh.
 */
public class ActionHost extends PreferenceSection
{
    private static final boolean DEBUG = false;
    Composite loginPanel;
    Composite accountPanel;
    Label emailLabel;
    Link loginCodeLink;
    Composite checkingPanel;
    /**
     * Raw consumer that receives a fresh LicenseSummary every time the license list is rebuilt.
     */
    private Consumer accountListener;
	private ScrolledComposite licenseScroll;
	private Composite licenseContent;
	private Composite licenseListArea;
	/**
	 * Panels currently shown in licenseListArea, one per license; they are disposed and replaced
	 * on each refreshLicenseList call.
	 */
	private List<LicenseStatusPanel> licenseWidgets = new ArrayList<>();
	private Composite statusArea;
	private Link addLicenseLink;
	private Label fullNameLabel;
	/**
	 * Run at the end of each reloadAccount pass while the section is still alive.
	 */
	private java.lang.Runnable onChanged;

	/**
	 * Both callbacks must be stored before createContent runs, because building the license
	 * section calls refreshLicenseList, which already calls accountListener.accept.
	 */
	public ActionHost(Composite parent, Consumer accountListener, java.lang.Runnable onChanged)
	{
		super(parent);
		this.accountListener = accountListener;
		this.onChanged = onChanged;
		createContent(this.parent);
	}

    @Override
    protected void createContent(Composite parent)
    {
    	// content must be assigned before the builders run, since updateAccountState ends with
    	// content.layout.
    	content = new Composite(parent, SWT.NONE);
    	content.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(25, 0).spacing(-1, 5).build());
    	content.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		buildAccountSection(content);
		addSpacer(content);
		buildLicenseSection(content);
    }

	private void buildAccountSection(Composite parent)
	{
		Composite outer = new Composite(parent, SWT.NONE);
		outer.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 10).marginSize(5, 5).margins(0, 0, 0, 10).build());
		outer.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		Composite nameRow = new Composite(outer, SWT.NONE);
		nameRow.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
		nameRow.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		// Each addItem supplier creates its control and returns it paired with the visible text it
		// shows.
		addItem(() ->
		{
			Label t = new Label(nameRow, SWT.NONE);
			t.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
	        String text = "My profile";
			t.setText(text);
			return new Pair<>(text, t);
		});

        Composite avatarRow = new Composite(outer, SWT.NONE);
        avatarRow.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).marginSize(5, 0).spacing(5, 5).build());
    	avatarRow.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        Label l1 = new Label(avatarRow, SWT.NONE);
        l1.setImage(IconRegistry2.getIcon(GuiIcon.ProfileBig));
    	l1.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.TOP).build());

    	statusArea = new Composite(avatarRow, SWT.NONE);
    	statusArea.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
    	statusArea.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        // loginPanel, accountPanel and checkingPanel share statusArea; each starts hidden and
        // excluded from the grid so it takes no space until updateAccountState picks one.
        loginPanel = new Composite(statusArea, SWT.NONE);
        loginPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(5, 5, 0, 5).spacing(0, 3).build());
        loginPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).exclude(true).build());
        loginPanel.setVisible(false);

        Label l3 = new Label(loginPanel, SWT.NONE);
        l3.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        l3.setText("Quarry Desk User");
        l3.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.TOP).build());

        // One CodeReceiver is passed to both the sign-in link listener and the manual login-code
        // listener, so both work on the same instance.
        CodeReceiver codeReceiver = new CodeReceiver();

        addItem(() ->
        {
            String s = "Sign up or log in to My Quarry account";
	        Link l4 = new Link(loginPanel, SWT.NONE);
	    	l4.setText("<a>" + s + "</a>");
			l4.addSelectionListener(new LoginSelectionListener(this, codeReceiver));
			return new Pair<>(s, l4);
        });

        accountPanel = new Composite(statusArea, SWT.NONE);
        accountPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(5, 5, 0, 5).spacing(0, 3).build());
        accountPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).exclude(true).build());
        accountPanel.setVisible(false);

        fullNameLabel = new Label(accountPanel, SWT.NONE);
        fullNameLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        fullNameLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.TOP).build());

        Composite toolbarRow = new Composite(accountPanel, SWT.NONE);
        toolbarRow.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        toolbarRow.setLayoutData(LayoutDataBuilder.createDefault().build());

        emailLabel = new Label(toolbarRow, SWT.NONE);
        emailLabel.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).build());

        ToolBar bar = new ToolBar(toolbarRow, SWT.FLAT | SWT.RIGHT);
        bar.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.FILL, SWT.CENTER).build());

        ToolItem ti = new ToolItem(bar, SWT.PUSH);
        ti.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
        ti.addSelectionListener(new CopyTextListener(this));
        ti.setToolTipText("Copy email");

        addItem(() ->
        {
            String s = "Edit my profile";
	        Link l = new Link(accountPanel, SWT.NONE);
	        l.setText("<a href=\"" + LicenseServerSettings.INSTANCE.getMyProfile() + "\">" + s + "</a>");
	        SwtUtils.addLinkHandler(l);
			return new Pair<>(s, l);
        });

	    addItem(() ->
	    {
            String s = "Sign out";
	        Link l = new Link(accountPanel, SWT.NONE);
	        l.setText("<a>" + s + "</a>");
			l.addSelectionListener(new SecondActionListener(this));
			return new Pair<>(s, l);
	    });

        checkingPanel = new Composite(statusArea, SWT.NONE);
        checkingPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).build());
		checkingPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).exclude(true).build());
		checkingPanel.setVisible(false);

        Label l8 = new Label(checkingPanel, SWT.WRAP);
        l8.setLayoutData(LayoutDataBuilder.createDefault().build());
        l8.setText("Checking license status...");

        // Sits in avatarRow below the avatar and status area by spanning both columns; it starts
        // hidden and excluded like the panels.
        loginCodeLink = new Link(avatarRow, SWT.NONE);
        loginCodeLink.setText("<a href=\"manually-enter-login-code\">Click here if your browser asks you to paste a login code</a>");
        loginCodeLink.addSelectionListener(new OpenDialogListener(this, codeReceiver));
        loginCodeLink.setLayoutData(LayoutDataBuilder.createDefault().span(2, 1).exclude(true).build());
        loginCodeLink.setVisible(false);

        // Fills the panels from the current account summary now that every widget exists.
        updateAccountState();
	}

	/**
	 * Chooses a panel from LicenseSummary.isSignedIn(). A signed-in user sees accountPanel, and
	 * anyone else sees loginPanel; checkingPanel is hidden in both branches. Each switch sets
	 * visibility and GridData.exclude together, because a hidden control that is not excluded
	 * still reserves its grid cell.
	 */
	private void updateAccountState()
    {
        LicenseSummary account = LicenseRegistry.buildSummary();

        if (account.isSignedIn())
        {
        	String fullName = account.getFullName();
        	// With an empty or null full name, the bold label is removed from the layout so the
        	// email row moves up.
        	if (Strings.isNullOrEmpty(fullName))
        	{
        		fullNameLabel.setVisible(false);
        		((GridData)fullNameLabel.getLayoutData()).exclude = true;
        	}
        	else
        	{
        		fullNameLabel.setVisible(true);
        		((GridData)fullNameLabel.getLayoutData()).exclude = false;
        		fullNameLabel.setText(fullName);
        	}

            // The check uses the summary's email, but the text comes from getAccountDetails();
            // with an empty email the label keeps whatever text it had before.
            if (!Strings.isNullOrEmpty(account.getEmail()))
            {
                emailLabel.setText(LicenseRegistry.getAccountDetails().getEmail());
            }

            loginPanel.setVisible(false);
            ((GridData)loginPanel.getLayoutData()).exclude = true;

            checkingPanel.setVisible(false);
            ((GridData)checkingPanel.getLayoutData()).exclude = true;

            accountPanel.setVisible(true);
            ((GridData)accountPanel.getLayoutData()).exclude = false;
        }
        else
        {
            accountPanel.setVisible(false);
            ((GridData)accountPanel.getLayoutData()).exclude = true;

            checkingPanel.setVisible(false);
            ((GridData)checkingPanel.getLayoutData()).exclude = true;

            loginPanel.setVisible(true);
            ((GridData)loginPanel.getLayoutData()).exclude = false;
        }

        // Recursive layout, so the changed exclude flags in nested composites take effect.
        content.layout(true, true);
    }

    /**
     * Installs the server-side license off the UI thread. A failure is logged at debug level and
     * swallowed, so reloadAccount still runs and the UI reflects whatever state resulted.
     */
    final void refreshLicenseStatusAsync()
    {
        new Thread(() ->
        {
            try
            {
                LicenseRegistry.getServerLicenseCache().installLicense();
            }
            catch (Exception ex)
            {
                Logger.debug(ex);
            }

            reloadAccount();
        }, "Check account-based license status").start();
    }

	/**
	 * Signs out after confirmation, then updates the survey manager: it clears the refusal when a
	 * main window exists and the combined license is not blocked, and otherwise resets it.
	 */
	final void onAccountAction()
	{
	    if (confirmSignOut())
	    {
		    if (hasActiveSession() && !isLicenseBlocked())
		    {
	            NpsSurveyManager.getInstance().clearRefusal();
		    }
		    else
		    {
		    	NpsSurveyManager.getInstance().reset();
		    }
	    }
	}

	private boolean confirmSignOut()
	{
	    // The steps run in this order: log out, close the settings shell, then reload.
	    // reloadAccount checks content.isDisposed(), so closing the shell first does not make it
	    // touch disposed widgets.
	    if (MessageDialogs.confirmOkCancel(content.getShell(), "Sign out", "Please confirm that you want to sign out from your Quarry Account."))
	    {
	        LicenseRegistry.getAccountManager().logUserOut();
			parent.getShell().close();
            reloadAccount();
            return true;
	    }
	    
	    return false;
	}

	private boolean hasActiveSession()
	{
		// Treats an existing AppWindow instance as an open session.
		return AppWindow.getInstance() != null;
	}

	private boolean isLicenseBlocked()
	{
		// Wraps the single combined license in a one-element stream, so the result is simply
		// whether that license's status is blocked.
		return Collections.singletonList(LicenseRegistry.getLicenseCache().getCombinedLicense()).stream().anyMatch(info -> info.getStatus().isBlocked());
	}

	/**
	 * Callable from any thread, because the work is run synchronously on the display thread. The
	 * app-wide reloads always happen, but this section's widgets are rebuilt only on non-Windows
	 * platforms and only if content is not yet disposed; onChanged runs in either case while
	 * content lives.
	 */
	void reloadAccount()
	{
		SwtUtils.syncExecOnDisplay(() ->
		{
			AppInfo.reloadLicense();
			AppWindow appWindow = AppWindow.getInstance();
			if (appWindow != null)
			{
				appWindow.reloadAppWindow();
			}
			AppLauncher.checkLicenseStatus();

			if (!content.isDisposed())
			{
                if (!Platform2.isWindows())
                {
                    updateAccountState();
                    refreshLicenseList();
                }

				onChanged.run();
			}
		});
    }

	private void buildLicenseSection(Composite parent)
	{
	    Composite outer = new Composite(parent, SWT.NONE);
	    // Grabs vertical space as well, unlike the account section, so the scrolled license list
	    // can grow with the window.
	    outer.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 5).marginSize(5, 5).margins(0, 0, 0, 10).build());
	    outer.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		Composite headerRow = new Composite(outer, SWT.NONE);
		headerRow.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
		headerRow.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		addItem(() ->
		{
			Label t = new Label(headerRow, SWT.NONE);
			t.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
	        String text = "My licenses and trials";
			t.setText(text);
			return new Pair<>(text, t);
		});

	    Composite body = new Composite(outer, SWT.NONE);
	    body.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, 0).spacing(10, 0).build());
	    body.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

	    Composite toolbarHolder = new Composite(body, SWT.NONE);
	    toolbarHolder.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
	    toolbarHolder.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.LEFT, SWT.FILL).grab(false, false).build());

		// Three actions share one toolbar: manage, refresh and copy license info, each handled by
		// its own listener object.
		ToolBar bar = new ToolBar(toolbarHolder, SWT.FLAT | SWT.RIGHT);
		bar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

        String s1 = "Manage license";
	    ToolItem ti1 = new ToolItem(bar, SWT.PUSH);
	    ti1.setImage(IconRegistry2.getIcon(GuiIcon.CogWheel));
	    ti1.setText(s1);
        ti1.addSelectionListener(new OpenLinkListener(this));

        String s2 = "Refresh list";
	    ToolItem ti2 = new ToolItem(bar, SWT.PUSH);
	    ti2.setImage(IconRegistry2.getIcon(GuiIcon.Refresh));
	    ti2.setText(s2);
        ti2.addSelectionListener(new SimpleActionListener(this));

        String s3 = "Copy license info to clipboard";
        ToolItem ti3 = new ToolItem(bar, SWT.PUSH);
        ti3.setImage(IconRegistry2.getIcon(GuiIcon.Copy));
        ti3.setText(s3);
        ti3.addSelectionListener(new CopyInfoListener(this));

        // The explicit text color is skipped only on Linux when a theme is applied; everywhere
        // else the theme's "text" color is used, with system black as the fallback.
        if (!Platform2.isLinux() || !ThemeSettings.instance.isThemeApplied())
        {
        	bar.setForeground(Theme.resolveColorFrom("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK)));
        }

	    // The whole toolbar is registered as one item, with the three labels joined as its text.
	    addItem(() -> new Pair<>(s1 + s2 + s3, bar));

	    // The list scrolls only vertically; its minimum size is set in refreshLicenseList, not
	    // here.
	    licenseScroll = new ScrolledComposite(body, SWT.V_SCROLL);
	    licenseScroll.setLayoutData(LayoutDataBuilder.createDefault().grab(true, true).build());

		licenseContent = new Composite(licenseScroll, SWT.NONE);
		licenseContent.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(7, 5).build());
		licenseContent.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		licenseListArea = new Composite(licenseContent, SWT.NONE);
	    licenseListArea.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
	    licenseListArea.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

	    Composite linkHolder = new Composite(body, SWT.NONE);
	    linkHolder.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
	    linkHolder.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.LEFT, SWT.FILL).grab(false, false).build());

	    addItem(() ->
	    {
            String s = "Add a legacy license";
	        addLicenseLink = new Link(linkHolder, SWT.NONE);
	        addLicenseLink.setText("<a>" + s + "</a>");
            addLicenseLink.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.LEFT, SWT.FILL).grab(false, false).build());
	        addLicenseLink.addSelectionListener(new RefreshSelectionListener(this));
	        return new Pair<>(s, addLicenseLink);	        
	    });

		// Content is attached after its children exist; with expand on both axes, the scrolled
		// area stretches content to fill the viewport, down to the min size.
		licenseScroll.setContent(licenseContent);
		licenseScroll.setExpandHorizontal(true);
		licenseScroll.setExpandVertical(true);

		// Populates the list once at build time; later rebuilds come from reloadAccount and the
		// license dialog.
		refreshLicenseList();
    }

	/**
	 * Disposes and recreates one LicenseStatusPanel per license and gives each reloadAccount as
	 * its change callback. It then recomputes the scroll minimum size and notifies
	 * accountListener.
	 */
	private void refreshLicenseList()
	{
		for (LicenseStatusPanel widget : licenseWidgets)
		{
			if (!SwtUtils.isWidgetDisposedOrNull(widget))
			{
				widget.dispose();
			}
		}

		licenseWidgets.clear();
		int extraHeight = 0;
		List<License> licenses = LicenseRegistry.collectLicenses(true);

		for (License license : licenses)
		{
			LicenseStatusPanel panel = LicenseStatusPanel.create(licenseListArea, license, this::reloadAccount);
			licenseWidgets.add(panel);

			// A free-edition entry on a non-Windows platform sets (not adds) the extra height, so
			// several such entries still give a single 10 on macOS or 20 elsewhere.
			if (license instanceof FreeEdition && !Platform2.isWindows())
        	{
        		extraHeight = Platform2.isMac() ? 10 : 20;
        	}
		}

		// Layout runs inner to outer so computeSize below measures the new panels.
		licenseListArea.layout(true, true);
		licenseContent.layout(true, true);
		licenseScroll.layout(true, true);

		// Padding under the list. On Linux with 3 panels, one of them free-edition: base = 3 × 50
		// = 150 and extra = 20, so minHeight is the measured height + 170. On macOS with 2 panels:
		// 2 × 30 = 60. On Windows it stays 50 with no extra.
		int baseHeight = Platform2.isMac() ? 30 : 50;
		if ((Platform2.isMac() || Platform2.isLinux()) && licenseWidgets.size() > 1)
		{
			// Scale the reserved height with the number of entries on macOS and Linux
			baseHeight = licenseWidgets.size() * baseHeight;
		}
        // Width comes from the content's current size, while height comes from its preferred size
        // plus the padding above.
        int minWidth = licenseContent.getSize().x;
        int minHeight = licenseContent.computeSize(-1, -1).y + baseHeight + extraHeight;

		licenseScroll.setMinSize(minWidth, minHeight);
		accountListener.accept(LicenseRegistry.buildSummary());
	}

    /**
     * A return code of 0 is the JFace OK code; only then are licenses reloaded and the list
     * rebuilt, and a cancel leaves everything untouched.
     */
    private void showAddLicenseDialog()
    {
    	ImportLicenseDialog dialog = new ImportLicenseDialog(content.getShell());
        if (dialog.open() == 0)
        {
            AppInfo.reloadLicense();
            refreshLicenseList();
        }
    }

    /**
     * When the license cache reports a stored license, importing is refused with an error, and no
     * dialog opens.
     */
    final void onImportLicense()
    {
        if (LicenseRegistry.getLicenseCache().hasStoredLicense())
        {
            MessageDialogs.showError(content.getShell(), "Cannot Import a New License", "Cannot import a new license! This setting is managed by your organization administrator. Please contact your administrator if your license has expired.");
        }
        else
        {
            showAddLicenseDialog();
        }
    }

	/**
	 * No-op override of the section contract.
	 */
	@Override
	public void resetToDefaults()
	{
	}

	/**
	 * No-op override; updates happen through updateAccountState and refreshLicenseList instead.
	 */
	@Override
	protected void refresh()
	{
	}
}
