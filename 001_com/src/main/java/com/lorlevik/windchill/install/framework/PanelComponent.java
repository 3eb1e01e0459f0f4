package com.lorlevik.windchill.install.framework;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public abstract class PanelComponent implements VariableBound
{

	static final Logger log =Logger.getLogger(PanelComponent.class);
	
	
	/**
	 * PANEL_HEIGHT--specifies the height of the default component in the
	 * button panel.
	 */
	public static final int PANEL_HEIGHT = 24;

	/**
	 * PANEL_WIDTH--specifies the width of the default component in the button
	 * panel.
	 */
	public static final int PANEL_WIDTH = 355;

	/**
	 * fieldSize--specifies the size of the field in pixels.
	 */
	public static int fieldSize = 0;

	/**
	 * font_--specifies the font type of this component.
	 */
	private static Font font_;
	/**
	 * myLabel--specifies the label text for this PanelComponent.
	 */
	protected String myLabel;

	/**
	 * dataComponent--the actual entry component for this PanelComponent, i.e.
	 * the component that users interact with.
	 */
	protected JComponent dataComponent;

	/**
	 * Getter method.
	 */
	protected Font getFont()
	{
		// init must run before any PanelComponent is constructed, because the constructor measures
		// the label with this font. Without init, construction fails here.
		if (font_ == null)
		{
			throw new IllegalStateException(
					"Font has not been initialized for " + this);
		}
		return font_;
	}

	
	

	/**
	 * Constructs a default PanelComponent with the given label.
	 * 
	 * @param myLabel
	 *            the label to be used for this PanelComponent.
	 * @param variableName
	 *            the variable this PanelComponent is bound to.
	 */
	public PanelComponent(String myLabel, String variableName)
	{
		this.myLabel = myLabel;
		// fieldSize is static and shared by every instance. It grows to the widest label among all
		// components built since the last init.
		validateSize(this.myLabel);
		this.variableName_ = variableName;

	}

	/**
	 * myLayoutManager--specifies what kind of layout management this component
	 * is using. getDefaultLayoutManager() will return the layout manager
	 * currently in use.
	 */
	protected GridBagLayout myLayoutManager = new GridBagLayout();

	/**
	 * Returns the layout manager the implementing component is using.
	 * 
	 * @return the layout manager used for this component.
	 */
	public GridBagLayout getDefaultLayoutManager()
	{
		return myLayoutManager;
	}

	/**
	 * Returns the actual data component for this PanelComponent.
	 * 
	 * @return the JComponent that is this PanelComponent's data Component.
	 */
	public JComponent getDataComponent()
	{
		return dataComponent;
	}

	/**
	 * init--initializes this PanelComponent's class variables.
	 * 
	 * @param f
	 *            to specify the Font for this PanelComponent.
	 * 
	 */
	static void init(Font f)
	{
		font_ = f;
		// Resetting fieldSize lets a new group of panels size its labels from zero rather than
		// from earlier labels.
		fieldSize = 0;
	}

	/**
	 * This is the method implemented by subclasses which specifies the
	 * JCompononet that should be put into the button panel.
	 * 
	 */
	public abstract JComponent getComponent();

	/**
	 * Is used internally to implement GUI interaction--it gets and sets the
	 * value of the data that is in this component.
	 * 
	 */
	protected abstract String getValue();

	protected abstract void setValue(String value);

	/**
	 * createLabel--creates the label for this PanelComponent. The label for
	 * this button panel.
	 * 
	 */
	public JLabel createLabel(String label)
	{
		JLabel returnLabel = new JLabel(label + ":", SwingConstants.LEFT);
		// fieldSize is read when the label is created, so the width reflects only the components
		// constructed up to this point.
		returnLabel.setPreferredSize(new Dimension(fieldSize, PANEL_HEIGHT));
		returnLabel.setFont(getFont());
		return returnLabel;
	}

	/**
	 * processComponent does a little front-end work before the component goes
	 * into the button panel. It makes sure that the size of the label is what
	 * it should be, based on the size of it's text and the size of the data
	 * component, and that the font for this component is set to the frameworks
	 * font.
	 * 
	 * @param c
	 *            is the actual JComponent to be processed.
	 * @param l
	 *            is the corresponding JLabel.
	 */
	public JComponent processComponent(JComponent c, JLabel l)
	{
		// Label and data component together fill PANEL_WIDTH. For example, a 120 px label gives a
		// fieldSize of 130 and a data component 225 px wide.
		c.setPreferredSize(new Dimension(PANEL_WIDTH - fieldSize, PANEL_HEIGHT));
		c.setFont(getFont());
		// getConstraints returns a copy, so the changes take effect only through setConstraints
		// below.
		GridBagConstraints lc = myLayoutManager.getConstraints(c);
		lc.gridwidth = GridBagConstraints.REMAINDER;
		lc.anchor = GridBagConstraints.EAST;
		myLayoutManager.setConstraints(c, lc);
		return c;
	}

	/**
	 * validateSize method. Makes sure that the field size for this
	 * PanelComponent is at least big enough to accommodate the size of the
	 * label as specified by the contron creating the component.
	 * 
	 */
	private void validateSize(String text)
	{
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(getFont());
		// The 10 px is padding added to the measured text width. Math.max means fieldSize never
		// shrinks until init resets it.
		fieldSize = Math.max(fieldSize, fm.stringWidth(text) + 10);
	}

	/**
	 * Returns preferred constraints for this component.
	 * By default, a GridBagConstraint that specifies that this component is the 
	 * end of it's line, aligns the contents to the left, and places these PanelComponents
	 * with a small inset.
	 * @return the preferred layout constraints for this component
	 */
	public GridBagConstraints getPreferredConstraints()
	{
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(0,12,5,0);
		return gbc;
	}
		
	private String variableName_;
	
	/**
	 * Reads the bound variable and sets it as this component's value.
	 */
	public final void initializeFromVariables(VariableAccess va)
	{
		String value = va.getVariable(variableName_);
		// The bound variable's value is logged at debug level before it is applied to the
		// component.
		Log.logDebugMessage(frameworkResource.class, "3", new Object[]
		                                            { getClass().getName(), variableName_, value });
		setValue(value);
	}

	public final void storeToVariables(VariableAccess va)
	{
	    String value = getValue();
		va.setVariable(variableName_, value);
	}
	
	
}
