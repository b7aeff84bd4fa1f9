/*
 * Builds an SWT panel of geospatial index options and keeps it in step with the IndexDefinition
 * owned by the dialog model: 2d lower and upper bounds and bit precision, the 2dsphere version,
 * and a geoHaystack bucket size only for servers older than 4.9.0. build must run first, because
 * it stores the model, creates the widgets, fills them through loadFrom and returns the container.
 * Each text edit calls saveFields, which parses every widget back into the owner and then notifies
 * the model. The updating flag makes saveFields return early while build or loadFrom writes into
 * the widgets, so values set by code are not written back while only part of the panel is loaded.
 */
package app.eldanex.gui.index.dialog;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.index.model.IndexDefinition;
import app.utils.Platform2;
import app.utils.TextUtils2;
import t3.utils.connman.version.ServerVersion;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class GeoOptionsPanel
{
    //---------------------------------------------------------------------
    // Private Constants
    //---------------------------------------------------------------------
    private static final int labelWidth = Platform2.isLinux() ? 110 : 100;

    //---------------------------------------------------------------------
    // Private Members
    //---------------------------------------------------------------------
    private Text lowerBoundText;
    private Text upperBoundText;
    private Text bitPrecisionText;
    /**
     * The item index is the version number: item 0 is "(default)" and is stored as null, and items
     * 1 to 3 stand for versions 1 to 3.
     */
    private Combo sphereVersionCombo;
    /**
     * Stays null when the server is 4.9.0 or newer, because the haystack group is then not built;
     * every use goes through a null-or-disposed check.
     */
    private Text bucketSizeText;
    private Composite container;

    /**
     * True while build or loadFrom fills the widgets; saveFields returns at once while it is set,
     * so those writes are not fed back to the model.
     */
    private boolean updating;
    /**
     * Set by build; loadFrom reads its read-only flag and saveFields writes to its owner, so
     * neither may be called before build.
     */
    private IndexDialogModel editor;




    //=====================================================================
    // Lifecycle: Build
    //=====================================================================
    public Composite build(IndexDialogModel editor,Composite parent)
    {
        // Stored before any widget is created, because the server checks, the haystack branch and
        // loadFrom below all read it.
        this.editor = editor;
        // Raised before the widgets exist so that modify events fired while building and loading
        // never reach saveFields.
        updating = true;

        container = new Composite(parent,SWT.NONE);
        container.setLayout(GridLayoutBuilder.create().spacing(0,10).marginSize(5,5).build());
        container.setLayoutData(LayoutDataBuilder.create()
            .alignment(SWT.FILL,SWT.FILL).grab(true,false)
                .build());

        Label title = new Label(container,SWT.NONE);
        title.setLayoutData(LayoutDataBuilder.create().span(3,1).build());
        title.setText("Geo options");
        title.setFont(FontManager.getFontForDisplay(
            FontKeys.DIALOG_TITLE_MAIN_FONT,Display.getDefault()));

        //-----------------------------------------------------------------
        // 2D Group
        //-----------------------------------------------------------------
        Composite group2d = new Composite(container,SWT.NONE);
        // Three columns per row: label, input widget and help toolbar; each group title spans all
        // three.
        group2d.setLayout(GridLayoutBuilder.create().columns(3).spacing(5,8).build());
        group2d.setLayoutData(LayoutDataBuilder.create()
            .alignment(SWT.FILL,SWT.FILL).grab(true,false)
            .build());

        title = new Label(group2d,SWT.NONE);
        title.setLayoutData(LayoutDataBuilder.create().span(3,1).build());
        title.setText("2D");
        title.setFont(FontManager.getFontForDisplay(
            FontKeys.DIALOG_TITLE_MAIN_FONT,Display.getDefault()));

        // lower bound
        Label label = new Label(group2d,SWT.NONE);
        // Every label shares the same width hint, 110 on Linux and 100 elsewhere, so inputs in
        // different groups start at the same x position.
        label.setLayoutData(LayoutDataBuilder.create().minimumSize(25,-1).hint(labelWidth,-1).build());
        label.setText("Lower bound:");
        lowerBoundText = (Text) WidgetFactory2.textFactory.createWidget(group2d);
        lowerBoundText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL,SWT.FILL).grab(true,false).build());
        // Any change saves the whole panel, not just this field, because saveFields rereads every
        // widget.
        lowerBoundText.addModifyListener(e ->
        {
            saveFields();
        });
        // Third cell of the lower-bound row, so the grid row is complete before the next label
        // starts.
        SwtUtils.createToolBar(group2d,
            "By default, a 2d index assumes longitude and latitude and has " +
            "boundaries of -180 inclusive and 180 non-inclusive. " +
            "If documents contain coordinate data outside of the specified range, " +
            "MongoDB returns an error.\n\n" +
            "You can build a 2d geospatial index with a location range " +
            "other than the default by specifying a different lower and upper bound.",400);

        // upper bound
        label = new Label(group2d,SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create().minimumSize(25,-1).hint(labelWidth,-1).build());
        label.setText("Upper bound:");
        upperBoundText = (Text) WidgetFactory2.textFactory.createWidget(group2d);
        upperBoundText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL,SWT.FILL).grab(true,false).build());
        upperBoundText.addModifyListener(e ->
        {
            saveFields();
        });
        SwtUtils.createToolBar(group2d,
                "By default, a 2d index assumes longitude and latitude and has " +
                "boundaries of -180 inclusive and 180 non-inclusive. " +
                "If documents contain coordinate data outside of the specified range, " +
                "MongoDB returns an error.\n\n" +
                "You can build a 2d geospatial index with a location range " +
                "other than the default by specifying a different lower and upper bound.",400);

        // bit precision
        label = new Label(group2d,SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create().minimumSize(25,-1).hint(labelWidth,-1).build());
        label.setText("Bit precision:");
        bitPrecisionText = (Text) WidgetFactory2.textFactory.createWidget(group2d);
        bitPrecisionText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL,SWT.FILL).grab(true,false).build());
        bitPrecisionText.addModifyListener(e ->
        {
            saveFields();
        });
        SwtUtils.createToolBar(group2d,
                "By default, a 2d index on legacy coordinate pairs uses 26 bits of precision, " +
                "which is roughly equivalent to 60 centimeters of precision using " +
                "the default range of -180 to 180. Precision is measured by the size in bits of " +
                "the geohash values used to store location data. You can configure " +
                "geospatial indexes with up to 32 bits of precision.",400);


        //-----------------------------------------------------------------
        // 2D Sphere group
        //-----------------------------------------------------------------
        Composite group2ds = new Composite(container,SWT.NONE);
        group2ds.setLayout(GridLayoutBuilder.create().spacing(5,8).columns(3).build());
        group2ds.setLayoutData(LayoutDataBuilder.create()
            .alignment(SWT.FILL,SWT.FILL)
            .grab(true,false).build());

        Label title2ds = new Label(group2ds,SWT.NONE);
        title2ds.setLayoutData(LayoutDataBuilder.create().span(3,1).build());
        title2ds.setText("2D sphere");
        title2ds.setFont(FontManager.getFontForDisplay(
            FontKeys.DIALOG_TITLE_MAIN_FONT,Display.getDefault()));

        // sphere version combo
        label = new Label(group2ds,SWT.NONE);
        label.setLayoutData(LayoutDataBuilder.create().minimumSize(25,-1).hint(labelWidth,-1).build());
        label.setText("Sphere version:");
        // Read-only so the user can only pick a listed item, which keeps the selection index
        // usable as a version number.
        sphereVersionCombo = new Combo(group2ds,SWT.READ_ONLY);
        sphereVersionCombo.setLayoutData(LayoutDataBuilder.create()
            .alignment(SWT.FILL,SWT.FILL).grab(true,false).build());
        sphereVersionCombo.setItems(new String[] {"(default)","Version 1","Version 2"});
        // Shows "(default)" until loadFrom selects the stored version.
        sphereVersionCombo.select(0);

        // "Version 3" is listed only for servers at 3.2 or later, so the combo holds three items
        // on older servers and four on newer ones.
        if(editor.getServerInfo().isAtLeast(ServerVersion.fromMajorMinor(3,2)))
        {
            sphereVersionCombo.add("Version 3");
        }

        sphereVersionCombo.addSelectionListener(new ApplyListener(this));
        SwtUtils.createToolBar(group2ds,
            "Choose the version of the 2dsphere index. " +
            "MongoDB 2.6 introduced version 2 of 2dsphere indexes. " +
            "Version 2 is the default version of 2dsphere indexes " +
            "created in MongoDB 2.6.",400);

        //-----------------------------------------------------------------
        // Haystack Group
        //-----------------------------------------------------------------
        if(editor.getServerInfo().isOlderThan(ServerVersion.fromMajorMinorPatch(4,9,0)))
        {
            // Built only for servers older than 4.9.0; for example, a 4.4 server gets this group
            // and a 5.0 server does not.
            Composite groupHaystack = new Composite(container,SWT.NONE);
            groupHaystack.setLayout(GridLayoutBuilder.create().spacing(5,8).columns(3).build());
            groupHaystack.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.FILL,SWT.FILL).grab(true,false)
                .build());

            title2ds = new Label(groupHaystack,SWT.NONE);
            title2ds.setLayoutData(LayoutDataBuilder.create().span(3,1).build());
            title2ds.setText("Geo haystack");
            title2ds.setFont(FontManager.getFontForDisplay(
                FontKeys.DIALOG_TITLE_MAIN_FONT,Display.getDefault()));

            // bucket size
            label = new Label(groupHaystack,SWT.NONE);
            label.setLayoutData(LayoutDataBuilder.create().minimumSize(25,-1).hint(labelWidth,-1).build());
            label.setText("Bucket size:");
            bucketSizeText = (Text) WidgetFactory2.textFactory.createWidget(groupHaystack);
            bucketSizeText.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL,SWT.FILL).grab(true,false).build());
            bucketSizeText.addModifyListener(e ->
            {
                saveFields();
            });
            SwtUtils.createToolBar(groupHaystack,
                "You must specify the bucketSize option when creating a geoHaystack index. " +
                "A bucketSize of 5 creates an index that groups location values that " +
                "are within 5 units from a specified longitude and latitude. " +
                "The bucketSize determines the granularity of the index. " +
                "As of MongoDB 4.4, Bucket Size/geoHaystack is deprecated.",400);
        }
        else
        {
            // haystack not offered: clear any bucket size
            if(null != editor.getOwner().getBucketSize())
            {
                // With no bucket size widget the value could not be seen or edited, so any bucket
                // size already on the definition is removed; the setter is only called when a
                // value is present.
                editor.getOwner().setBucketSize((Double)null);
            }
        }

        // load fields
        loadFrom(editor.getOwner());

        // From here on, modify events from the widgets reach saveFields and write to the owner.
        updating = false;
        return container;
    }


    //---------------------------------------------------------------------
    // Populate
    //---------------------------------------------------------------------
    public void loadFrom(IndexDefinition def)
    {
        // Blocks saveFields while the setText and select calls below run, so values that are only
        // partly loaded are never written back to the definition.
        updating = true;

        // Each value is turned into text with TextUtils2.toStringOrEmpty, and setTextIfPresent
        // skips widgets that are null or disposed.
        setTextIfPresent(lowerBoundText,TextUtils2.toStringOrEmpty(def.getMin()));
        setTextIfPresent(upperBoundText,TextUtils2.toStringOrEmpty(def.getMax()));
        setTextIfPresent(bitPrecisionText,TextUtils2.toStringOrEmpty(def.getBits()));

        if(!SwtUtils.isWidgetDisposedOrNull(sphereVersionCombo))
        {
            Integer ver = def.getSphereVersion();
            int itemCount = sphereVersionCombo.getItemCount();
            // An empty combo is left as it is, since there would be no item 0 to fall back to.
            if(itemCount > 0)
            {
                // reset
                if((null == ver) || (ver < 0) || (ver > itemCount))
                {
                    sphereVersionCombo.select(0);
                }
                // select
                else
                {
                    sphereVersionCombo.select(ver);
                }
            }
        }

        // Skipped on newer servers, where bucketSizeText was never created.
        setTextIfPresent(bucketSizeText,TextUtils2.toStringOrEmpty(def.getBucketSize()));

        // read only
        if(!editor.isReadOnly() || SwtUtils.isWidgetDisposedOrNull(container))
        {
            // continue
        }
        else
        {
            // Reached only in read-only mode with a live container; the four widgets that are
            // always built are disabled together, and only when none of them is null or disposed.
            if(!SwtUtils.isWidgetDisposedOrNull(lowerBoundText) &&
                !SwtUtils.isWidgetDisposedOrNull(upperBoundText) &&
                !SwtUtils.isWidgetDisposedOrNull(bitPrecisionText) &&
                !SwtUtils.isWidgetDisposedOrNull(sphereVersionCombo))
            {
                lowerBoundText.setEnabled(false);
                upperBoundText.setEnabled(false);
                bitPrecisionText.setEnabled(false);
                sphereVersionCombo.setEnabled(false);
            }

            // Checked on its own because bucketSizeText exists only on servers older than 4.9.0.
            if(!SwtUtils.isWidgetDisposedOrNull(bucketSizeText))
            {
                bucketSizeText.setEnabled(false);
            }
        }

        // Cleared even if the caller had already raised the flag, so any later widget change
        // triggers saveFields again.
        updating = false;
    }


    //---------------------------------------------------------------------
    // Save
    //---------------------------------------------------------------------
    public void saveFields()
    {
        // Returns without touching the model while build or loadFrom is filling the widgets.
        if(updating)
        {
            return;
        }


        //-------------------------------------------------------------
        // Fields
        //-------------------------------------------------------------
        if(!SwtUtils.isWidgetDisposedOrNull(bucketSizeText))
        {
            String bucketSizeStr = bucketSizeText.getText();

            // Blank or unparsable text, such as "abc" or "5,5", leaves bucketSize null, and that
            // null is written to the owner, clearing the earlier value instead of keeping it.
            Double bucketSize = null;
            if(!StringUtils.isBlank(bucketSizeStr))
            {
                try { bucketSize = Double.parseDouble(bucketSizeStr); }
                catch(NumberFormatException nfe)
                {
                    // use default (null)
                }
            }

            editor.getOwner().setBucketSize(bucketSize);
        }

        if(!SwtUtils.isWidgetDisposedOrNull(sphereVersionCombo))
        {
            // The selection index becomes the version: "(default)" at index 0 is stored as null
            // and "Version 2" is stored as 2; with nothing selected SWT returns -1, which is
            // stored unchanged.
            Integer sphereVersion = sphereVersionCombo.getSelectionIndex();
            if(sphereVersion == 0)
            {
                sphereVersion = null;
            }

            editor.getOwner().setSphereVersion(sphereVersion);
        }

        if(!SwtUtils.isWidgetDisposedOrNull(bitPrecisionText))
        {
            String bitsStr = bitPrecisionText.getText();

            // Integer.parseInt rejects decimals and, unlike parseDouble, does not trim, so both
            // "26.5" and " 26" store null while "26" stores 26.
            Integer bits = null;
            if(!StringUtils.isBlank(bitsStr))
            {
                try { bits = Integer.parseInt(bitsStr); }
                catch(NumberFormatException nfe)
                {
                    // use default (null)
                }
            }

            editor.getOwner().setBits(bits);
        }

        if(!SwtUtils.isWidgetDisposedOrNull(upperBoundText))
        {
            String maxStr = upperBoundText.getText();

            // Same rule as the bucket size: blank or unparsable text writes null for the upper
            // bound.
            Double max = null;
            if(!StringUtils.isBlank(maxStr))
            {
                try { max = Double.parseDouble(maxStr); }
                catch(NumberFormatException nfe)
                {
                    // use default (null)
                }
            }

            editor.getOwner().setMax(max);
        }

        if(!SwtUtils.isWidgetDisposedOrNull(lowerBoundText))
        {
            String minStr = lowerBoundText.getText();

            // Same rule for the lower bound; "-180" stores -180.0 and an empty box clears the
            // value.
            Double min = null;
            if(!StringUtils.isBlank(minStr))
            {
                try { min = Double.parseDouble(minStr); }
                catch(NumberFormatException nfe)
                {
                    // use default (null)
                }
            }

            editor.getOwner().setMin(min);
        }


        // notify
        editor.notifyInfoChanged();
    }


    //=====================================================================
    // Utilities
    //=====================================================================
    private void setTextIfPresent(Text textBox,String value)
    {
        // Lets callers pass bucketSizeText, which is never created on servers from 4.9.0 on,
        // without a check of their own.
        if(SwtUtils.isWidgetDisposedOrNull(textBox))
        {
            return;
        }

        textBox.setText(value);
    }
}
