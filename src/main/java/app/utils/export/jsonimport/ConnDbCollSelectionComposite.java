/*
 * Provides a two-column form for choosing a connection, a database and a collection, with name
 * autocompletion and drag-and-drop of tree nodes. A ConnectionPicker owns the connection; choosing
 * one loads database-name proposals, and typing an existing database name loads collection-name
 * proposals. Edits in either text field and connection changes run the replaceable change handler
 * and save state. validate turns the current choice into user-facing error messages. Only the two
 * text values go into ConnDBCollSelectionData and are restored from it; the connection is not part
 * of that state.
 */
package app.utils.export.jsonimport;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.HighlightDropListener;
import app.utils.NameValidator;
import app.utils.Platform2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.gui.FilterTextBox;
import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;
import t3.utils.treeview.CollectionNode3;
import t3.utils.treeview.DatabaseNode;
import t3.utils.treeview.TreeNode;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public final class ConnDbCollSelectionComposite extends Composite implements StatefulObject {

  /**
   * Which side, source or target, this form stands for; its text prefixes both field labels.
   */
  private ImportTabHost role;
  private final ConnectionPicker connectionHolder;
  private FilterTextBox dbText;
  private FilterTextBox collectionText;
  private SimpleContentProposalProvider dbProposals;
  private SimpleContentProposalProvider collectionProposals;
  /**
   * A no-op default, so the listeners can call run() before any handler is set; setChangeHandler
   * replaces it rather than adding to it.
   */
  private Runnable onChange = () -> {
  };
  private static final String COMPONENT_NAME = "ConnDBCollSelectionComposite";

  /**
   * Reuses an instance that StatefulObject can restore for the same parent, config and style key;
   * only when none comes back is a new one built and activated here.
   */
  public static ConnDbCollSelectionComposite create(Composite parent, ImportHints config, int style) {
    KeyValues key = new KeyValues("parent", parent, "config", config, "style", style);
    ConnDbCollSelectionComposite component =
            (ConnDbCollSelectionComposite) StatefulObject.instantiateByKey(ConnDbCollSelectionComposite.class, key);
    if (component == null) {
      component = new ConnDbCollSelectionComposite(parent, config, style);
      component.activate();
    }
    return component;
  }


  /**
   * The connection listener is registered before initControls builds the fields; on a non-null
   * connection it replaces the database proposals, and in every case it runs the change handler
   * and saves state.
   */
  public ConnDbCollSelectionComposite(Composite parent, ImportHints config, int style) {
    super(parent, style);
    role = config.host;
    connectionHolder = new ConnectionPicker(role);
    connectionHolder.addListener(connection -> {
      if (connection != null) {
        setDbProposals(connection.getDatabaseNames());
      }
      onChange.run();
      saveOwnState();
    });
    initControls(config);
  }

  /**
   * State-restoring constructor: reads parent, config and style under the same keys that create()
   * puts into KeyValues, builds the controls, then applies the saved texts.
   */
  ConnDbCollSelectionComposite(ConnDBCollSelectionData s, KeyValues k) {
    this((Composite) k.get("parent"),  (ImportHints) k.get("config"), (Integer) k.get("style"));
    readState(s);
  }

  /**
   * Connects to the connection with this id asynchronously; selectCollectionId does the same but
   * synchronously.
   */
  public void selectDatabaseId(UUID uuid) {
    connectionHolder.connectAsync(uuid, getShell());
  }

  public void selectCollectionId(UUID uuid) {
    connectionHolder.connectSync(uuid, getShell());
  }

  /**
   * Creates the picker row first, then a label and text field for the database and then for the
   * collection, so creation order is the order on screen.
   */
  private void initControls(ImportHints config) {
    setLayout(GridLayoutBuilder.create().columns(2).build());
    setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

    connectionHolder.createControl(this);

    Label label = new Label(this, SWT.NONE);
    label.setText(role.string + " database:");

    dbText = new FilterTextBox(this, config.databaseHint, SWT.BORDER | SWT.SINGLE);
    dbText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
    dbText.addChangeListener(() -> {
      // An empty field yields ""; collections are only fetched when the text exactly equals a
      // database name of the current connection, e.g. typing "sal" fetches nothing while "sales",
      // if that database exists, loads its collections.
      String text = dbText.getValue().orElse("");
      Connection3 conn = connectionHolder.getConnection();
      if (conn != null && conn.getDatabaseNames().contains(text)) {
        List<String> names = null;
        try {
          // Blocks the calling thread for at most 5000 ms while waiting for the names.
          names = conn.getCollectionNamesAsync(text, false).get(5000, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
          Logger.warn(e.getCause());
        } catch (TimeoutException | InterruptedException ignore) {
          // no collection proposals in this case
        }
        // After a failure or timeout names is still null, so the collection proposals are emptied
        // and names from an earlier database are no longer offered.
        setCollectionProposals(names != null ? names : Collections.emptyList());

      }
      onChange.run();
      saveOwnState();
    });

    Label label2 = new Label(this, SWT.NONE);
    label2.setText(role.string + " collection:");

    collectionText = new FilterTextBox(this, config.collectionHint, SWT.BORDER | SWT.SINGLE);
    collectionText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
    collectionText.addChangeListener(() -> {
      onChange.run();
      saveOwnState();
    });

    // this is for dropping TreeNodes onto the Db and Coll. fields
    Consumer<List<TreeNode>> selectionConsumer = children -> {
      // An empty drop is ignored; when several nodes are dropped only the first is used.
      if(children.isEmpty()) {
        return;
      }
      TreeNode node = children.get(0);
      // Switches the picker to the dropped node's connection before the fields are filled.
      connectionHolder.connectAsync(node.getConnection().getInfo().getUuid(), getShell());
      if (node instanceof DatabaseNode) {
        setDbText(node.getName());
      } else if (node instanceof CollectionNode3) {
        String db = ((CollectionNode3) node).getDatabaseName();
        String collName = node.getName();
        setDbText(db);
        setCollectionText(collName);
      }
      onChange.run();
    };

    // the text fields get their own drop handlers only on Linux
    if (Platform2.isLinux()) {
      dbText.addDropHandler(selectionConsumer);
      collectionText.addDropHandler(selectionConsumer);
    }

    // Proposals start empty and are filtered by the typed text; with neither an activation
    // keystroke nor activation characters given, the popup opens as alphanumeric characters are
    // typed.
    dbProposals = new SimpleContentProposalProvider(new String[] {});
    dbProposals.setFiltering(true);
    ContentProposalAdapter dbProposalsAdapter =
            new ContentProposalAdapter(dbText.getTextControl(), new TextContentAdapter(),
                    dbProposals, null, null);
    // Keys typed while the popup is open still reach the text field, and an accepted proposal
    // replaces the whole field text.
    dbProposalsAdapter.setPropagateKeys(true);
    dbProposalsAdapter.setProposalAcceptanceStyle(
            ContentProposalAdapter.PROPOSAL_REPLACE);

    collectionProposals = new SimpleContentProposalProvider(new String[] {});
    collectionProposals.setFiltering(true);
    ContentProposalAdapter collectionsProposalsAdapter =
            new ContentProposalAdapter(collectionText.getTextControl(), new TextContentAdapter(),
                    collectionProposals, null, null);
    collectionsProposalsAdapter.setPropagateKeys(true);
    collectionsProposalsAdapter.setProposalAcceptanceStyle(
            ContentProposalAdapter.PROPOSAL_REPLACE);

    // Accepts text drops anywhere on the composite and hands them to HighlightDropListener
    // together with the node consumer.
    DropTarget dropTarget = new DropTarget(this, DND.DROP_DEFAULT | DND.DROP_COPY | DND.DROP_MOVE);
    dropTarget.setTransfer(new Transfer[] {TextTransfer.getInstance()});
    dropTarget.addDropListener(new HighlightDropListener(this, selectionConsumer));
  }


  /**
   * An absent value is reported as an empty string, which the name validators in validate then
   * judge.
   */
  public String getDbText() {
    return dbText.getValue().orElse("");
  }

  public String getCollectionText() {
    return collectionText.getValue().orElse("");
  }

  public Connection3 getConnection() {
    return connectionHolder.getConnection();
  }

  public void setConnection(Connection3 connection) {
    connectionHolder.setConnection(connection);
  }

  public void setDbText(String db) {
    dbText.setText(db);
  }

  public void setCollectionText(String coll) {
    collectionText.setText(coll);
  }

  public void addConnectionListener(Consumer<Connection3> c) {
    connectionHolder.addListener(c);
  }

  public void addDbTextListener(Consumer<String> c) {
    dbText.addChangeListener(() -> c.accept(getDbText()));
  }

  public void addCollectionTextListener(Consumer<String> c) {
    collectionText.addChangeListener(() -> c.accept(getCollectionText()));
  }

  /**
   * Replaces the current list rather than merging; an empty list removes all proposals.
   */
  public void setDbProposals(List<String> proposals) {
    dbProposals.setProposals(proposals.toArray(new String[] {}));
  }

  public void setCollectionProposals(List<String> proposals) {
    collectionProposals.setProposals(proposals.toArray(new String[] {}));
  }


  /**
   * Also passes the colour to the connection picker before applying it to this composite.
   */
  @Override
  public void setBackground(Color color) {
    connectionHolder.setBackground(color);
    super.setBackground(color);
  }

  /**
   * Replaces the previous handler; only one handler is kept.
   */
  public void setChangeHandler(Runnable onChange) {
    this.onChange = onChange;
  }

  /**
   * An empty list means the choice is valid. A missing connection and a connection no longer known
   * to ConnectionManager2 give mutually exclusive messages, while the name and namespace checks
   * run in every case with "target" as the label.
   */
  public List<String> validate() {
    List<String> errors = new ArrayList<>();

    if (getConnection() == null) {
      errors.add("No target connection selected");
    }

    if(getConnection() != null) {
      if(ConnectionManager2.getInstance().findConnection2(getConnection().getInfoUuid()) == null) {
        errors.add("The selected target connection no longer exists");
      }
    }

    errors.addAll(NameValidator.validateDatabaseName(getDbText(), "target"));
    errors.addAll(NameValidator.validateCollectionName(getCollectionText(), "target"));
    NameValidator.validateNamespace(getConnection(), getDbText(), getCollectionText())
            .ifPresent(error -> errors.add((String) error));

    return errors;
  }

  public void refreshConnection() {
    connectionHolder.refresh();
  }



  @Override
  public AppState captureState() {
    return saveState();
  }


  public static String getSubordinateStateKey() {
    return "connDBCollSelectionComposite";
  }

  /**
   * Builds a new state object on each call, holding the current database and collection texts.
   */
  public ConnDBCollSelectionData saveState() {
    ConnDBCollSelectionData s = new ConnDBCollSelectionData();
    writeState(s);
    return s;
  }

  private void writeState(ConnDBCollSelectionData s) {
    s.put2("textDB", getDbText());
    s.put2("textCollection", getCollectionText());
  }


  /**
   * Null or empty saved values are skipped, so those fields keep the text they had after
   * initControls, e.g. a saved empty collection leaves the collection field untouched.
   */
  private void readState(ConnDBCollSelectionData s) {
    String db = (String) s.get("textDB");
    if(!Strings.isNullOrEmpty(db)) {
      setDbText(db);
    }
    String coll = (String) s.get("textCollection");
    if(!Strings.isNullOrEmpty(coll)) {
      setCollectionText(coll);
    }

  }


}
