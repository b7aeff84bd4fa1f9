/*
 * Recreates the onboarding tab from saved application state. Its type string equals
 * OnboardingTab's TYPE_NAME, and createAction builds the tab from the given values, including the
 * required "parent" composite.
 */
package t3.eldanex.gui.onboarding;

import java.util.Map;

import app.utils.state.AppState;
import app.utils.state.KeyValues;
import app.utils.state.StatefulObject;

public class OnboardingTabFactory extends AppState
{
    
    public OnboardingTabFactory()
    {
    }
    
    public OnboardingTabFactory(Map values)
    {
        super(values);
    }
    
    @Override
    public int defaultVersion()
    {
        return 1;
    }
    
    @Override
    public String getType()
    {
        return "OnboardingTab";
    }
    
    /**
     * Passes this factory and the values to OnboardingTab, whose constructor also makes the new
     * tab the static instance.
     */
    public OnboardingTab createTab(KeyValues values)
    {
        return new OnboardingTab(this, values);
    }
    
    @Override
    public StatefulObject createAction(KeyValues values)
    {
        return this.createTab(values);
    }
    
}
