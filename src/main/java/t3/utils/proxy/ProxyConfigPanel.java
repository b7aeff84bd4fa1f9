/*
 * SWT panel for choosing a proxy type, protocol and address, and for turning the choice back into
 * a ConnectionProxy. setParameters loads a ConnectionProxy into the two combos and into
 * proxyModel, which backs the address field editor built from proxyBinding. getParameters builds a
 * new ConnectionProxy from the same three sources. The protocol and address widgets are visible
 * only while CUSTOM is selected, and validateInput checks the address only then. The widgets exist
 * only after the constructor has run buildLayout.
 */
package t3.utils.proxy;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.ValueBinding;
import app.utils.gui.BindingFactory;
import app.utils.gui.EnumCombo;
import app.utils.gui.FieldEditor;
import t3.utils.connman.server.ServerAddress2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Panel for editing the proxy type, protocol and address of a connection.
 */
public class ProxyConfigPanel extends Composite {

    /**
     * Shared by the binding, setParameters, getParameters and validateInput, so all of them see
     * the same host and port.
     */
    ServerAddress2 proxyModel = new ServerAddress2();
    private final BindingFactory bindingFactory = new BindingFactory();
    /**
     * Reading through this binding yields proxyModel itself, while writing copies only the host
     * and port of the edited value into it.
     */
    private ValueBinding proxyBinding = new ValueBinding(ServerAddress2.class,
            (model, value) -> {
                proxyModel.setHost(((ServerAddress2) value).getHost());
                proxyModel.setPort(((ServerAddress2) value).getPort());
            },
            model -> proxyModel,
            "Proxy Address:");


    private Label typeLabel;
    private EnumCombo typeCombo;
    private Label protocolLabel;
    private EnumCombo protocolCombo;

    private FieldEditor addressBinding;

    public ProxyConfigPanel(Composite parent) {
        super(parent, SWT.NONE);
        setLayout(GridLayoutBuilder.withPlatformSpacing().build());

        buildLayout(this);
    }

    private void buildLayout(Composite parent) {
        Composite mainComposite = new Composite(parent, SWT.NONE);
        mainComposite.setLayoutData(LayoutDataBuilder.create()
                .grab(true, true)
                .build());
        mainComposite.setLayout(GridLayoutBuilder.create()
                .columns(2)
                .equalWidthColumns(false)
                .marginSize(10, 10)
                .spacing(10, 5)
                .margins(0, 0, 10, 0)
                .build()
        );
        typeLabel = new Label(mainComposite, SWT.NONE);
        typeLabel.setText("Proxy type:");
        typeLabel.setLayoutData(LayoutDataBuilder.create()
                .grab(false, false)
                .span(0, 2)
                .build()
        );

        typeCombo = EnumCombo.forEnum(mainComposite, ProxyType.class, null, ProxyType::getDescription);
        typeCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
        // Re-runs updateVisibility on every type change, so the protocol and address widgets
        // follow the selection.
        typeCombo.addChangeListener((Consumer<ProxyType>) this::updateVisibility);

        protocolLabel = new Label(mainComposite, SWT.NONE);
        protocolLabel.setLayoutData(LayoutDataBuilder.create()
                .grab(false, false)
                .span(0, 2)
                .build()
        );
        protocolLabel.setText("Proxy protocol:");

        protocolCombo = EnumCombo.forEnum(mainComposite, ProxyProtocol.class, null, ProxyProtocol::getText);
        protocolCombo.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

        addressBinding = bindingFactory.create(mainComposite, proxyBinding, () -> proxyModel);
    }

    public void setParameters(ConnectionProxy parameters) {
        typeCombo.select(parameters.getProxyType());
        
        // NONE has no display text for the protocol combo, so a stored NONE is shown as HTTP, and
        // getParameters then returns HTTP unless the user picks another protocol.
        ProxyProtocol protocol = parameters.getProtocol();
        if (protocol == ProxyProtocol.NONE) {
            protocol = ProxyProtocol.HTTP;
        }
        protocolCombo.select(protocol);

        proxyModel.setHost(parameters.getHost());
        proxyModel.setPort(parameters.getPort());
        addressBinding.activate();

        // Applies the visibility for the loaded type directly instead of relying on a change event
        // from the combo.
        updateVisibility((ProxyType) typeCombo.getSelectedValue());
    }

    /**
     * Performs no validation, and for DEFAULT and NONE, ConnectionProxy.create drops the protocol
     * and address read here.
     */
    public ConnectionProxy getParameters() {
        return ConnectionProxy.create((ProxyType) typeCombo.getSelectedValue(), (ProxyProtocol) protocolCombo.getSelectedValue(), proxyModel.getHost(), proxyModel.getPort());
    }

    public void validateInput() {
        ProxyType type = (ProxyType) typeCombo.getSelectedValue();
        if (type == ProxyType.CUSTOM) {
            // saveValue runs before proxyModel is read, so the check below sees the editor's saved
            // value.
            addressBinding.saveValue();

            // Example: a host of two spaces trims to empty and fails, as does any host with port
            // 0. DEFAULT and NONE skip this check entirely.
            if (proxyModel.getHost().trim().isEmpty() ||
                    proxyModel.getPort() == 0) {
                throw new RuntimeException("Proxy address is not specified");
            }
        }
    }

    private void updateVisibility(ProxyType type) {
        // Protocol and address are only relevant for a custom proxy
        boolean show = (type == ProxyType.CUSTOM);

        protocolCombo.setVisible(show);
        protocolLabel.setVisible(show);
        addressBinding.setVisible(show);
    }
}
