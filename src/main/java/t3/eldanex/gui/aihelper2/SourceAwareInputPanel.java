package t3.eldanex.gui.aihelper2;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.aihelper.AiHelper;

/**
 * Input panel whose send gate also checks the composite's AI helper configuration.
 */
class SourceAwareInputPanel extends AiHelperInputPanel {
    final AiHelpComposite panel;

    SourceAwareInputPanel(AiHelpComposite panel1, Composite panel, Runnable onSend, Runnable onChange, Runnable onPrompt) {
        super(panel, onSend, onChange, onPrompt);
        this.panel = panel1;
    }

    @Override
    public boolean canSend() {
        // Both conditions must hold. During the superclass constructor, panel is still null, and a
        // blank initial query short-circuits before this is reached.
        boolean hasAI = panel.aiHelper.isConfigured();
        boolean hasModel = AiHelper.isAiReady();
        return hasAI && hasModel;
    }
}
