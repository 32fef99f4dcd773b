/*
 * Builds Swing and JIDE components for the tool's dialogs and tables. These are a movable,
 * resizable heavyweight popup kept on screen, a title-message-buttons panel, and four
 * CellEditorFactory classes. Their create() methods supply table cell editors for times, a combo
 * box with one default entry, bounded integers and folder paths. Each factory has an EditorContext
 * named from its class; the combo and number factories add their settings to the name, so
 * differently configured editors are told apart. The folder editor reads and feeds the
 * recent-folder list kept by FilesExtractorDialog.PreferencesPanel.
 */
package com.aldavio.tools.support;

import com.indigo.utils.StringUtils;
import com.indigo.utils.gui.tables.SpinnerEditor;
import com.jidesoft.combobox.AbstractComboBox;
import com.jidesoft.combobox.FolderNameChooserComboBox;
import com.jidesoft.combobox.FolderNameChooserPanel;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.converter.ConverterContext;
import com.jidesoft.converter.DateConverter;
import com.jidesoft.grid.AbstractComboBoxCellEditor;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.grid.ListComboBoxCellEditor;
import com.jidesoft.grid.SpinnerCellEditor;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.spinner.SpinnerWheelSupport;
import com.jidesoft.swing.FolderChooser;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.utils.PortingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.EventObject;

import javax.swing.BorderFactory;
import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerNumberModel;

public class UIUtilities {
	/**
	 * Delegates with an empty title.
	 */
	@SuppressWarnings("serial")
	public static JidePopup createPopup(Component owner, Component contents) {return createPopup(owner, contents, "");}
	
	@SuppressWarnings("serial")
	public static JidePopup createPopup(Component owner, Component contents, String title) {
		JidePopup popup = new JidePopup() {

			// Only the left and top edges are clamped: a popup computed at x = -40 on a screen
			// starting at 0 moves to x = 0, but overflow past the right or bottom is left as
			// computed.
			@Override
			protected Point getPopupLocation(Point point, Dimension size, Component owner) {
				Point popupLocation = super.getPopupLocation(point, size, owner);
				Rectangle screenBounds = PortingUtils.getScreenBounds(owner);
				if (popupLocation.x < screenBounds.x)
					popupLocation.x = screenBounds.x;
				if (popupLocation.y < screenBounds.y)
					popupLocation.y = screenBounds.y;
				return popupLocation;
			}
		};
		popup.setOwner(owner);
		popup.setMovable(true);
		popup.setFocusable(true);
		popup.setResizable(true);
		popup.setTransient(false);
		popup.setTimeout(0);
		popup.setPopupType(JidePopup.HEAVY_WEIGHT_POPUP);
		popup.setDefaultMoveOperation(JidePopup.MOVE_ON_MOVED);
		// The contents and any border are set before packPopup so the packed size includes both.
		popup.getContentPane().add(contents);
		if(!StringUtils.isNullOrEmpty(title)) {
			popup.setPopupBorder(BorderFactory.createTitledBorder(title));
		}
		popup.packPopup();
		return popup;
	}

	/**
	 * Title above, message in the centre, buttons below, inside a 5-pixel margin. buttons must be
	 * non-null; an empty array gives an empty button row.
	 */
	public static JPanel createPopupPanel(String title, String message, JButton[] buttons) {
		JPanel popup = new JPanel(new BorderLayout());
		popup.add(createPopupTitlePanel(title), BorderLayout.NORTH);
		popup.add(createMessagePanel(message), BorderLayout.CENTER);
		popup.add(createButtonPanel(buttons), BorderLayout.SOUTH);
		popup.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		return popup;
	}
	
	private static Component createButtonPanel(JButton[] buttons) {
		JPanel panel = new JPanel();
		for (JButton button : buttons) {
			panel.add(button);
		}
		panel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
		return panel;
	}

	private static Component createMessagePanel(String message) {
		JPanel panel = new JPanel(new BorderLayout());
		// Read-only, so the message can be selected but not changed.
		JTextArea textArea = new JTextArea();
		textArea.setEditable(false);
		textArea.append(message);
		panel.add(textArea);
		return panel;
	}
	
	private static Component createPopupTitlePanel(String title) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(title), BorderLayout.CENTER);
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		return panel;
	}
	/**
	 * Also a DateConverter, whose CONVERTER_CONTEXT formats values as HH:mm. One spinner is built
	 * per factory, and every editor create() returns wraps that same spinner.
	 */
	public static class TimeCellEditor extends DateConverter implements CellEditorFactory {
		private static final String TIME_FORMAT = "HH:mm";
		public static EditorContext EDITOR_CONTEXT = new EditorContext(TimeCellEditor.class.getName() + "Context");
		public static ConverterContext CONVERTER_CONTEXT = new ConverterContext(TimeCellEditor.class.getName() + "ConverterContext", new SimpleDateFormat(TIME_FORMAT));
		private JSpinner timeSpinner;
		private Calendar calendar = Calendar.getInstance();
		
		public TimeCellEditor(){
			// Starts at the current time with no minimum or maximum, and the arrows step the hour
			// of day.
			SpinnerDateModel spinnerModel = new SpinnerDateModel(calendar.getTime(),null,null,Calendar.HOUR_OF_DAY);
			timeSpinner = new JSpinner(spinnerModel);
			JSpinner.DateEditor dateEditor = new JSpinner.DateEditor(timeSpinner,TIME_FORMAT);
			timeSpinner.setEditor(dateEditor);
			// Lets the mouse wheel step the spinner as well.
			SpinnerWheelSupport.installMouseWheelSupport(timeSpinner);
		}
		
		public CellEditor create() {
			return new SpinnerEditor(timeSpinner) {

				private static final long serialVersionUID = 1L;

				// A single click on the cell starts editing; non-mouse events, such as key
				// presses, always do.
				@Override
				public boolean isCellEditable(EventObject eo) {
					if (eo instanceof MouseEvent){
					    MouseEvent me = (MouseEvent)eo;
					    return (me.getClickCount() >= 1);
					}
					return true;
				}
				
				@Override
				public Object getCellEditorValue() {
					// commit the typed text; keep the previous value if it cannot be parsed
					Object oldValue = spinner.getValue();
					try {
						spinner.commitEdit();
					} 
					catch (ParseException e) {
						spinner.setValue(oldValue);
					}
					return spinner.getValue();
				}
				
				public void setCellEditorValue(Object value) {
					spinner.setValue(value);
				}
				
				// The spinner takes the table's colours and font before it is shown, then the
				// cell's value.
				public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
					if (table != null)
						JideSwingUtilities.installColorsAndFont(spinner, table.getBackground(), table.getForeground(), table.getFont());
					setCellEditorValue(value);
					return spinner;
				}
			};
		}
	}
	/**
	 * Each create() returns a new editable combo box offering a single space and the default
	 * value. The context name embeds the default, e.g. a default of abc gives a name ending in
	 * _abc_Context.
	 */
	public static class ComboBoxCellEditor implements CellEditorFactory 
	{
		String defaultValue;
		public EditorContext getEditorContext() {
			return new EditorContext(ComboBoxCellEditor.class.getName()+"_"+ defaultValue+"_Context");
		}
		public ComboBoxCellEditor(String defaultValue){
			this.defaultValue = defaultValue;
		}
	
		public CellEditor create() {
			// The single-space entry lets the user pick a blank-looking value instead of the
			// default.
			JComboBox comboBox = new JComboBox<String>(new String[] {" ", defaultValue});
			ListComboBoxCellEditor cellEditor = new ListComboBoxCellEditor(comboBox.getModel());
			cellEditor.getComboBox().setEditable(true);
			return cellEditor;
		}
		public String getDefaultValue() {
			return defaultValue;
		}
	}
	/**
	 * The context name carries the initial, minimum and maximum values but not the step: 5, 0 and
	 * 10 give a name ending in _5_0_10_Context.
	 */
	public static class NumberSpinnerCellEditor implements CellEditorFactory 
	{
		private int initialValue;
		private int minimunValue;
		private int maximumValue;
		private int stepSize;
		public EditorContext getEditorContext() {
			return new EditorContext(NumberSpinnerCellEditor.class.getName()+"_"+ initialValue+"_"+ minimunValue+"_"+ maximumValue+"_Context");
		}
		NumberSpinnerCellEditor(int initialValue,int minimumValue,int maximumValue,int stepsize) {
			this.initialValue = initialValue;
			this.minimunValue = minimumValue;
			this.maximumValue = maximumValue;
			this.stepSize     = stepsize;
		}
	
		/**
		 * A new model per call; SpinnerNumberModel rejects an initial value outside
		 * minimum..maximum with IllegalArgumentException, so a bad range fails here, not in the
		 * constructor.
		 */
		public CellEditor create() {
			return new SpinnerCellEditor(
					new SpinnerNumberModel(initialValue,
							minimunValue, maximumValue,stepSize));
		}
		
	}
	/**
	 * The combo box's popup is a folder chooser whose dialog is titled with title.
	 */
	public static class FolderNameCellEditor implements CellEditorFactory {
	    public final static EditorContext EDITOR_CONTEXT = new EditorContext(
	            FolderNameCellEditor.class.getName() + "_Context");
	    private String title;
	    FolderNameCellEditor(String title){
	    	this.title = title;
	    }
	
	    public CellEditor create() {
	        return new AbstractComboBoxCellEditor() {	
				private static final long serialVersionUID = 1L;
	
				public AbstractComboBox createAbstractComboBox() {
	                return new FolderNameChooserComboBox() {
						private static final long serialVersionUID = 1L;
	
						@Override
	                    protected void customizeDialog(JDialog dialog) {
	                        super.customizeDialog(dialog);
	                        // Qualified with the outer class because this code sits inside several
	                        // nested anonymous classes.
	                        dialog.setTitle(FolderNameCellEditor.this.title);
	                    }
	
	                    @Override
	                    public PopupPanel createPopupComponent() {
	                        // With no folder selected yet the chooser starts at its default folder.
	                        final String selectedItem = getSelectedItem() == null ? null : "" + getSelectedItem();
	                        return new FolderNameChooserPanel(selectedItem) {

								private static final long serialVersionUID = 1L;

								@Override
	                            protected FolderChooser createFileChooser() {
	                                // Opens at the current cell value and records it in the shared
	                                // recent list before loading that list, so the current folder
	                                // is among the recent entries.
	                                final FolderChooser chooser = new FolderChooser(selectedItem);
	                                FilesExtractorDialog.PreferencesPanel.addToRecentFilesList(selectedItem);
	                                chooser.setRecentList(FilesExtractorDialog.PreferencesPanel.getRecentFilesList());
	                                chooser.setAvailableButtons(30);
	                                // Each folder chosen afterwards is added to the recent list as
	                                // an absolute path; an action with no selected folder is
	                                // ignored.
	                                chooser.addActionListener(new ActionListener() {
	                                    public void actionPerformed(ActionEvent e) {
	                                        File selectedFolder = chooser.getSelectedFolder();
	                                        if (selectedFolder == null)
	                                            return;
	                                        FilesExtractorDialog.PreferencesPanel.addToRecentFilesList(selectedFolder.getAbsolutePath());
	                                    }
	                                });
	                                return chooser;
	                            }
	                        };
	                    };
	                };
	            }
	        };
	    }
	}
}
