/*
 * Combo field for choosing an OracleRole, owned by SqlConnectionDialog. The base composite
 * supplies the values and the binding, and each entry is labelled with getDisplayString, so NONE
 * appears as "default". getLabel casts its argument, so only OracleRole values may be supplied.
 */
package t3.veltavio.connection;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Composite;

import app.utils.ValueBinding;
import app.utils.gui.EnumFieldComposite;

class RoleComboEditor
    extends EnumFieldComposite
{
    final SqlConnectionDialog owner;

    RoleComboEditor(
        SqlConnectionDialog owner,
        Composite parent, ValueBinding binding, Supplier enumValues)
    {
        super(parent, binding, enumValues);
        this.owner = owner;
    }


    protected String displayRole(OracleRole role)
    {
        return role.getDisplayString();
    }


    @Override
    protected String getLabel(Enum value)
    {
        OracleRole role = (OracleRole)value;
        return displayRole(role);
    }

}
