// Replacement for JIDE's com.jidesoft.combobox.DateComboBox: a date field whose button pops up a month calendar.
package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public class DateComboBox extends AbstractComboBox {
    private static final long serialVersionUID = 1L;
    private final DefaultDateModel model;
    private boolean showNoneButton = true;
    private boolean showWeekNumbers = true;

    public DateComboBox(DefaultDateModel model) {
        this.model = model;
        setEditable(true);
    }

    public void setCalendar(Calendar calendar) { setSelectedItem(calendar == null ? null : calendar.getTime()); }
    /** The picked or typed date; text that does not parse leaves the last valid date. */
    public Date getDate() { return (Date) getSelectedItem(); }
    public void setShowNoneButton(boolean show) { showNoneButton = show; }
    public void setShowWeekNumbers(boolean show) { showWeekNumbers = show; }

    /** Shows the date again in the new locale's format (the JComponent constructor calls this before the model is set). */
    @Override
    public void setLocale(Locale locale) {
        Date date = model == null ? null : getDate();
        super.setLocale(locale);
        if (model != null)
            setSelectedItem(date);
    }

    @Override
    protected String toText(Object item) {
        return item == null ? "" : model.getDateFormat(getLocale()).format((Date) item);
    }

    /** Blank text clears the date only when the None button is shown. */
    @Override
    protected Object toItem(String text) {
        try {
            if (text.trim().isEmpty())
                return showNoneButton ? null : lastDate();
            return model.getDateFormat(getLocale()).parse(text.trim());
        }
        catch (ParseException e) {
            return lastDate();
        }
    }

    private Date lastDate() { return selectedItem instanceof Date ? (Date) selectedItem : new Date(); }

    @Override
    public PopupPanel createPopupComponent() { return new MonthPanel(lastDate()); }

    /** One month of day buttons, with previous/next month buttons and an optional None button. */
    private class MonthPanel extends PopupPanel {
        private static final long serialVersionUID = 1L;
        private final Calendar month = Calendar.getInstance(getLocale());
        private final JLabel title = new JLabel("", SwingConstants.CENTER);
        private final JPanel days = new JPanel();

        MonthPanel(Date date) {
            super(new BorderLayout());
            month.setTime(date);
            month.set(Calendar.DAY_OF_MONTH, 1);
            JPanel top = new JPanel(new BorderLayout());
            top.add(monthButton("<", -1), BorderLayout.WEST);
            top.add(title, BorderLayout.CENTER);
            top.add(monthButton(">", 1), BorderLayout.EAST);
            add(top, BorderLayout.NORTH);
            add(days, BorderLayout.CENTER);
            if (showNoneButton) {
                JButton none = new JButton("None");
                none.addActionListener(e -> select(null));
                add(none, BorderLayout.SOUTH);
            }
            fill();
        }

        private JButton monthButton(String text, int step) {
            JButton b = new JButton(text);
            b.addActionListener(e -> {
                month.add(Calendar.MONTH, step);
                fill();
            });
            return b;
        }

        private void fill() {
            days.removeAll();
            days.setLayout(new GridLayout(0, showWeekNumbers ? 8 : 7));
            title.setText(String.format(getLocale(), "%tB %<tY", month));
            String[] names = new DateFormatSymbols(getLocale()).getShortWeekdays();
            if (showWeekNumbers)
                days.add(new JLabel("Wk", SwingConstants.CENTER));
            for (int i = 0; i < 7; i++)
                days.add(new JLabel(names[(month.getFirstDayOfWeek() - 1 + i) % 7 + 1], SwingConstants.CENTER));
            Calendar day = (Calendar) month.clone();
            day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - day.getFirstDayOfWeek() + 7) % 7));
            while (day.before(month) || day.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                if (showWeekNumbers)
                    days.add(new JLabel(String.valueOf(day.get(Calendar.WEEK_OF_YEAR)), SwingConstants.CENTER));
                for (int i = 0; i < 7; i++, day.add(Calendar.DAY_OF_MONTH, 1)) {
                    if (day.get(Calendar.MONTH) != month.get(Calendar.MONTH)) {
                        days.add(new JLabel());
                        continue;
                    }
                    JButton b = new JButton(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
                    b.setMargin(new Insets(1, 1, 1, 1));
                    Date picked = day.getTime();
                    b.addActionListener(e -> select(picked));
                    days.add(b);
                }
            }
            days.revalidate();
            JPopupMenu popup = (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class, this);
            if (popup != null)
                popup.pack();
        }
    }
}
