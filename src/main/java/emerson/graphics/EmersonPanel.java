package emerson.graphics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.QuadCurve2D;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JPanel;

/**
 * Panel der die Daten zeigt
 *
 */
public class EmersonPanel extends JPanel
{

	/*
	 * Verschiedene Farben in denen der Graph angezeigt werden kann
	 */
	Color colors[] =
	{ Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.ORANGE,
			Color.PINK, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };

	/*
	 * Enthält die Namen der anzuzeigenden Signale
	 */
	String[] names;

	/*
	 * Enthält die darzustellenden Werte
	 */
	private float[][] values;

	/*
	 * Enthält Zeiten bzw. das Datum der jeweiligen 'Samples' des Graphen
	 */
	private long[] timeOfSamples;

	/*
	 * Gibt an, welche Zahl als größte auf der Y-Achse stehen soll
	 */
	private float maxOfValues;

	/*
	 * Gibt an, welche Zahl als kleinste auf der Y-Achse stehen soll
	 */
	private float minOfValues;

	/*
	 * Gibt an bei welchem Index des values-Arrays begonnen werden soll die Werte im Graph anzuzeigen
	 */
	private int startingIndex;

	/*
	 * Sperre, damit nicht gezeichnet wird, während die Daten verändert werden
	 */
	private Boolean updatingData;

	/*
	 * Anzahl der Samples, davon werden samples-2 dargestellt
	 */
	private int samples;

	/*
	 * Verzögerung (delay) der Abtastung in Millisekunden
	 */
	private long delay;

	/*
	 * Der Formater der Float- bzw. Double-Wert zur Darstellung auf den Achsen
	 */
	private NumberFormat formater;

	/*
	 * Gibt an, ob bei den anzuzeigenden Zeiten der komplette Zeitpunkt (mit Datum) angegeben werden soll
	 */
	private boolean displayDate = false;

	/*
	 * Gibt an wie viele Minuten der Abstand der vertikalen Gitterlinien ist
	 */
	private int verticalDashSpacing;

	/*
	 * Gibt an wie groß der Abstand in y-Richtung der horizontalen Gitterlinien ist
	 */
	private float horizontalDashSpacing;

	/*
	 * Breite des Randes links und rechts (bzw. oben und unten)
	 */
	public int[] borderWidth;

	/*
	 * Enthält die Breite und Höhe des der ColorBox (ein Element der Grafik)
	 */
	public Dimension sizeOfColorChart;


	/**
	 * Konstruktor für andere Klassen
	 * @param names Namen der darzustellenden Signale (in der Farbtabelle, geordnet entspercehnd Index)
	 * @param values Wert von denen graphisch Dargestellt werden sollen
	 * @param timeOfSamples Zeit oder Datum der Samples
	 * @param maxOfValues Wert der auf der Y-Achse oben steht
	 * @param minOfValues Wert der auf der Y-Achse unten steht
	 * @param startingIndex Index der im values Array dargestellt wird und der als erstes auf der X-Achse stehen soll
	 * @param updatingData Verhindert neuzeichnen einer Zeile die gerade verändert wird
	 * @param samples Anzahl der Zielsamples
	 * @param delay Abtastverzögerung (in ms)
	 * @param verticalDashSpacing Angabe wie viele Minuten der Abstand der vertikalen Gitterlinien ist
	 * @param horizontalDashSpacing Angabe wie hoch der Abstand der horizontal Gitterlinie ist
	 */
	public EmersonPanel(String[] names, float[][] values, long[] timeOfSamples, float maxOfValues, float minOfValues, int startingIndex, Boolean updatingData, int samples, long delay, int verticalDashSpacing, float horizontalDashSpacing)
	{

		this.values = values;
		this.timeOfSamples = timeOfSamples;
		this.maxOfValues = maxOfValues;
		this.minOfValues = minOfValues;
		this.startingIndex = startingIndex;
		this.updatingData = updatingData;
		this.samples = samples;
		this.delay = delay;
		this.verticalDashSpacing = verticalDashSpacing;
		this.horizontalDashSpacing = horizontalDashSpacing;
		// borderWidth[0] is the horizontal margin unit and borderWidth[1] the top and bottom
		// margin; the layout in paintComponent is built from multiples of both.
		borderWidth = new int[] {20, 40};
		sizeOfColorChart = new Dimension(0, 0);

		this.names = names;

		// Numbers on the Y axis get at most two fraction digits, with decimal and grouping signs
		// from the default locale.
		formater = NumberFormat.getInstance();
		formater.setMaximumFractionDigits(2);
	}

	/**
	 * Update der Eigenschaften des Zeichnvorgangs
	 * @param maxOfValues max. Wert der auf der Y-Achse oben stehen soll
	 * @param minOfValues min. Wert der auf der Y-Achse unten stehen soll
	 * @param startingIndex Index den das Array values an erster Stelle der passenden Stelle der X-Achse einnehmen soll
	 */
	public void updateDrawingParameters(float maxOfValues, float minOfValues, int startingIndex)
	{
		this.maxOfValues = maxOfValues;
		this.minOfValues = minOfValues;
		this.startingIndex = startingIndex;
	}

	/**
	 * Update der Eigenschaften der Gitterlinien
	 * @param verticalDashSpacing Angabe wie viele Minuten die Gitterlinie der senkrechten Achse voneinander entfernt sind
	 * @param horizontalDashSpacing Angabe wie weit die Gitterlinien der waagrechten Achse voneinander entfernt sind
	 */
	public void updateGridParameters(int verticalDashSpacing, float horizontalDashSpacing)
	{
		this.verticalDashSpacing = verticalDashSpacing;
		this.horizontalDashSpacing = horizontalDashSpacing;
	}

	/**
	 * Definiert ob Tag beim anzuzeigenden Zeitpunkt anzeigen oder nicht
	 * @param displayDate
	 */
	public void setDisplayDate(boolean displayDate)
	{
		this.displayDate = displayDate;
	}

	public boolean isDisplayDate()
	{
		return displayDate;
	}


	/**
	 * Hauptmethode für das Zeichnen/Darstellen der Werte
	 */
	public void paintComponent (Graphics graphr)
	{
		float aVal = 0, formerAVal, smallerAVal;
		float y1 = 0, y2 = 0;
		float maxRemoved, minRemoved;

		// The background must be set before super.paintComponent, which fills the panel with it.
		this.setBackground(new Color(212, 208, 200));
		super.paintComponent(graphr);

		EmersonFrame frame =
				((EmersonFrame) this.getTopLevelAncestor());

		// These shadow the fields and are read from the enclosing EmersonFrame, so the panel must
		// sit inside an EmersonFrame when painted.
		int samples = frame.samples;
		long delay = frame.delay;
		Graphics2D graph = (Graphics2D)graphr;
		Rectangle bounds = this.getBounds();
		int height = bounds.height;
		int width = bounds.width;

		// The colour chart is drawn first because its width sets the left edge of the plot.
		sizeOfColorChart = drawColorChart(graph, borderWidth[0], height - borderWidth[1]);

		// Plot width is the margin left of the chart, the chart, a two-unit gap and a right
		// margin, e.g. 800 - 4*20 - 100 = 620.
		int zeichenBreite = width - 4*borderWidth[0] - sizeOfColorChart.width;
		int zeichenHoehe = height - 2*borderWidth[1];
		// Horizontal pixels per sample step over samples-2 steps, e.g. 620 / (64-2) = 10.
		float pixelSteigung = (float)zeichenBreite / (samples-2);

		// Writers must lock this same Boolean instance of the frame for the lock to hold off
		// repaints.
		synchronized(frame.updatingData)	//verhindert das neuzeichnen einer Zeile die grade verändert wird
		{

			// min..max spans 90% of the height, with minOfValues at 95% from the top, e.g. height
			// 400 and range 0..100 gives 3.6 px per unit.
			float pixelProWert = (float) (zeichenHoehe * 0.9) / (maxOfValues - minOfValues);
			// With max equal to min the division yields Infinity; a slope of 0 then puts every
			// value on the base line.
			if (Float.isInfinite(pixelProWert))
				pixelProWert = 0;		//bei Division durch Null

			//male den Hintergrundrahmen für den Graphen
			graph.setStroke(new BasicStroke(2.5f));
			graph.draw(new Rectangle(borderWidth[0] + sizeOfColorChart.width + 2*borderWidth[0],
					borderWidth[1], zeichenBreite, zeichenHoehe));

			//male gestrichelte Achsenlinien ein + beschrifte diese
			graph.setStroke(new BasicStroke (0.5f,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,2.0f,new float [] {1f},0.0f));
			graph.setColor(Color.DARK_GRAY);
			// With max equal to min, maxRemoved and minRemoved equal that value, so every other
			// value is clamped further down.
			if(maxOfValues == minOfValues) //Spezialfall: Wenn alle Werte gleich sind soll nur eine Linie sein
			{
				maxRemoved = maxOfValues;
				minRemoved = minOfValues;
				graph.drawLine(borderWidth[0] + sizeOfColorChart.width + 2*borderWidth[0], borderWidth[1] + 95*zeichenHoehe/100,
						borderWidth[0] + sizeOfColorChart.width + 2*borderWidth[0] + zeichenBreite,
						borderWidth[1] + 95*zeichenHoehe/100);
				graph.drawString (formater.format(maxOfValues), sizeOfColorChart.width + borderWidth[0]*5/4,
						borderWidth[1] + 95*zeichenHoehe/100);
			}
			else
			{
				// The band is widened by 1/18 of the span on each side, e.g. 0..90 becomes -5..95;
				// values beyond it are clamped.
				maxRemoved = maxOfValues + Math.abs(maxOfValues - minOfValues) / 18;
				minRemoved = minOfValues - Math.abs(maxOfValues - minOfValues) / 18;

				formerAVal = 0;
				// This rounds maxRemoved down to a multiple of horizontalDashSpacing, e.g. 95 with
				// spacing 10 gives 90 and -5 gives -10. Java's % keeps the sign of the dividend,
				// hence the extra step for negatives. The spacing must be positive for the loop to
				// end.
				aVal = (maxRemoved >= 0 ? maxRemoved - (maxRemoved % horizontalDashSpacing) : maxRemoved - (maxRemoved % horizontalDashSpacing) - horizontalDashSpacing);

				//Zeichne horizontale Linien und Zahlen
				while (aVal > minRemoved)
				{
					// Grid lines use minOfValues as reference, the same as the curves, so both
					// line up.
					graph.drawLine(borderWidth[0] + sizeOfColorChart.width + 2*borderWidth[0], (int) (borderWidth[1] + 95*zeichenHoehe/100 - (aVal - minOfValues) * pixelProWert),
							borderWidth[0] + sizeOfColorChart.width + 2*borderWidth[0] + zeichenBreite, (int) (borderWidth[1] + 95*zeichenHoehe/100 - (aVal - minOfValues) * pixelProWert));

					graph.drawString (formater.format(aVal),
							sizeOfColorChart.width + borderWidth[0]*5/4, (int) (borderWidth[1] + 95*zeichenHoehe/100 - (aVal - minOfValues) * pixelProWert));
					aVal -= horizontalDashSpacing;	//höhenänderungswert der Linien
				}
			}

			// startingIndex is the oldest slot; current and next start one and two slots after it
			// and wrap modulo samples.
			int currentSample = startingIndex;
			int previousSample = startingIndex;
			int nextSample = startingIndex;
			currentSample = skipSample(currentSample, 1, samples);
			nextSample = skipSample(nextSample, 2, samples);

			//Zeichen Linien und Zahlen für horizontalen Achsen
			for (int i = 0; i < (samples-2); i++) {
				// A zero timestamp marks an unfilled slot and gets no grid line.
				if ((frame.timeOfSamples[currentSample] != 0) && isTimeCriteriumMet(frame.timeOfSamples[currentSample], delay)) {
					//male gestrichelte Achsenlinien ein + beschrifte diese
					graph.setStroke(new BasicStroke(0.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 2.0f, new float[]{1f}, 0.0f));
					graph.setColor(Color.DARK_GRAY);
					graph.drawLine((int) (borderWidth[0] + sizeOfColorChart.width + 2 * borderWidth[0] + i  * pixelSteigung), borderWidth[1],
							(int) (borderWidth[0] + sizeOfColorChart.width + 2 * borderWidth[0] + i  * pixelSteigung), borderWidth[1] + zeichenHoehe);

					// German short time, e.g. "14:30"; the optional date is drawn 50 px further
					// left on the same baseline.
					DateFormat dateFormat = SimpleDateFormat.getTimeInstance(SimpleDateFormat.SHORT, Locale.GERMAN);
					graph.drawString(dateFormat.format(new Date(frame.timeOfSamples[currentSample])),
							(int) (borderWidth[0] + sizeOfColorChart.width + 2 * borderWidth[0]  + i  * pixelSteigung), zeichenHoehe + borderWidth[1] * 3/2);

					if (displayDate)
					{
						dateFormat = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT, Locale.GERMAN);
						graph.drawString(dateFormat.format(new Date(frame.timeOfSamples[currentSample])),
								(int) (borderWidth[0] + sizeOfColorChart.width + 2 * borderWidth[0]  + i  * pixelSteigung - 50), zeichenHoehe + borderWidth[1] * 3/2);
					}
				}

				previousSample = currentSample;
				currentSample = nextSample;
				nextSample = skipSample(nextSample, 1, samples);
			}

			//Zeichne Linien nach Werten
			for (int dr = 0; dr < values.length; dr++)
			{

				// signalDisplayable, values and colors share index dr; colors holds 12 entries, so
				// more signals overflow it.
				if (frame.signalDisplayable[dr])	//prüfe ob Signal wirklich ausgewählt wurden und eingeblendet werden darf
				{
					int indexPrevioues = startingIndex;
					int indexCurrent = startingIndex;
					int indexNext = startingIndex;
					indexCurrent = skipSample(indexCurrent, 1, samples);
					indexNext = skipSample(indexNext, 2, samples);

					graph.setColor(colors[dr]);	//Enspricht den Farben in der User Ober.

					graph.setStroke(new BasicStroke(0.5f));
					for (int k = 0; k < (samples - 2); k++)
					{
						// A segment is drawn only when both its end samples carry a timestamp.
						if ((frame.timeOfSamples[indexCurrent] != 0) && (frame.timeOfSamples[indexNext] != 0))	//Bei Null gibt es keinen Wert zum anzuzeigen
						{
							//Wenn der wert (un-)passend ist dann setzte es dann auf den Maximal- bzw. minimalwert
							int yUmsetzungenPrevioues 	= 0;
							int yUmsetzungenCurrent 	= 0;

							// -1 means below minRemoved, 1 above maxRemoved and 0 inside;
							// out-of-band ends are pinned to the band edge.
							if (frame.values[dr][indexCurrent] > maxRemoved)
								yUmsetzungenPrevioues = 1;
							else if (frame.values[dr][indexCurrent] < minRemoved)
								yUmsetzungenPrevioues = -1;

							if (frame.values[dr][indexNext] > maxRemoved)
								yUmsetzungenCurrent = 1;
							else if (frame.values[dr][indexNext] < minRemoved)
								yUmsetzungenCurrent = -1;

							// Equals the left edge of the plot frame plus k steps.
							float currentXPos = (float) sizeOfColorChart.width + 3 * borderWidth[0] + k * pixelSteigung;
							if (yUmsetzungenPrevioues == -1)
							{
								y1 = borderWidth[1] + 95 * zeichenHoehe / 100 - (minRemoved - minOfValues) * pixelProWert;
							}
							else if (yUmsetzungenPrevioues == 0)
							{
								y1 = borderWidth[1] + 95 * zeichenHoehe / 100 - (frame.values[dr][indexCurrent] - minOfValues) * pixelProWert;
							}
							else if (yUmsetzungenPrevioues == 1)
							{
								y1 = borderWidth[1] + 95 * zeichenHoehe / 100 - (maxRemoved - minOfValues) * pixelProWert;
							}

							if (yUmsetzungenCurrent == -1)
							{
								y2 = borderWidth[1] + 95 * zeichenHoehe / 100 - (minRemoved - minOfValues) * pixelProWert;
							}
							else if (yUmsetzungenCurrent == 0)
							{
								y2 = borderWidth[1] + 95 * zeichenHoehe / 100 - (frame.values[dr][indexNext] - minOfValues) * pixelProWert;
							}
							else if (yUmsetzungenCurrent == 1)
							{
								y2 = borderWidth[1] + 95 * zeichenHoehe / 100 - (maxRemoved - minOfValues) * pixelProWert;
							}

							// Segments with both ends on the same side outside the band are
							// skipped. The other cases are quad curves whose control points lie at
							// the half step, so a line entering or leaving the band bends at the
							// edge.
							if (!((yUmsetzungenPrevioues == -1) && (yUmsetzungenCurrent == -1)) && !((yUmsetzungenPrevioues == 1) && (yUmsetzungenCurrent == 1)))
							{
								//Verbindet die jeweilgen Werte zweier nachfolgenden X-Positionen
								if (((yUmsetzungenPrevioues == -1) && (yUmsetzungenCurrent == 0)) || ((yUmsetzungenPrevioues == 1) && (yUmsetzungenCurrent == 0)))
									graph.draw(new QuadCurve2D.Double(currentXPos + pixelSteigung / 2.0f, y1,
											currentXPos + pixelSteigung / 2.0f, y2, currentXPos + pixelSteigung, y2));
								else if (((yUmsetzungenPrevioues == 0) && (yUmsetzungenCurrent == -1)) || ((yUmsetzungenPrevioues == 0) && (yUmsetzungenCurrent == 1)))
									graph.draw(new QuadCurve2D.Double
											(currentXPos, y1, currentXPos + pixelSteigung / 2.0f, y1, currentXPos + pixelSteigung / 2.0f, y2));
								else if (((yUmsetzungenPrevioues == -1) && (yUmsetzungenCurrent == 1)) || ((yUmsetzungenPrevioues == 1) && (yUmsetzungenCurrent == -1)))
									graph.draw(new QuadCurve2D.Double(currentXPos + pixelSteigung / 2.0f, y1,
											currentXPos + pixelSteigung / 2.0f, (y1 + y2) / 2.0f, currentXPos + pixelSteigung / 2.0f, y2));
								else if ((yUmsetzungenPrevioues == 0) && (yUmsetzungenCurrent == 0))
									graph.draw(new QuadCurve2D.Double(currentXPos, y1, currentXPos + pixelSteigung / 2.0f, (y1 + y2) / 2.0f,
											currentXPos + pixelSteigung, y2));
							}
						}

						indexPrevioues = indexCurrent;
						indexCurrent = indexNext;
						indexNext = skipSample(indexNext, 1, samples);
					}
				}
			}
		}
	}

	/**
	 * Fügt die Farbtabelle für die Signale, für die die Farben zuvor übergeben wurden, ein
	 * @param g
	 * @param xStart
	 * @param yStart
	 */
	private Dimension drawColorChart(Graphics2D g, int xStart, int yStart)
	{
		int padding = 5;

		//Suche größte Breite der einzelnen Strings, um den Rand um die Farbtabelle sofort zu bestimmen
		int strWidth = g.getFontMetrics().stringWidth(names[0]);
		for (int k = 1; k < names.length; k++)
		{
			if (g.getFontMetrics().stringWidth(names[k]) > strWidth)
				strWidth = g.getFontMetrics().stringWidth(names[k]);
		}

		int lineHeight = g.getFontMetrics().getHeight();		//Höhe einer Zeile, um den Rand um die Farbtabelle linienweise zu bestimmen
		// The box bottom sits 5 px above yStart, which equals the bottom of the plot.
		int startingYTop = yStart - names.length * lineHeight - 5;	//Bestimmt wo die Box mit den Farben gezeichnet werden soll

		//Male Hintergrund
		g.setColor(Color.WHITE);
		// Width is three paddings before the text (colour line from padding to 2*padding, then a
		// gap), the text and one padding, e.g. 60 px text gives 80.
		g.fillRect(xStart, startingYTop, padding + padding + padding + strWidth + padding + 0,
				names.length * lineHeight + padding + 0);

		g.setColor(Color.BLACK);
		// The border lies one pixel outside the filled area.
		g.draw (new Rectangle (xStart - 1, startingYTop - 1, padding + padding + padding + strWidth + padding + 1,
				names.length * lineHeight + padding + 1));

		//Zeichnet einzelne Farben
		for (int k = 0; k < names.length; k++)
		{
			g.setColor(colors[k]);
			g.setStroke(new BasicStroke (1.5f));
			// The colour sample sits at 70% of the row height, near the text baseline of row k.
			g.drawLine(xStart + padding, startingYTop + k * lineHeight + lineHeight * 7 / 10, xStart + padding + padding, startingYTop + k * lineHeight + lineHeight * 7 / 10);
		}

		g.setColor(Color.BLACK);
		//Zeichnet Namen des Signals
		for (int k = 0; k < names.length; k++)
			g.drawString(names[k], padding + padding + padding + xStart, startingYTop + (k + 1) * lineHeight);

		// The size excludes the 1 px border; paintComponent derives the plot offsets from it.
		return new Dimension(padding + padding + padding + strWidth + padding, names.length * lineHeight + padding);
	}

	/**
	 * Gibt einfach die nächste Stelle im Array zurück, allerdings wenn der Index größer als Samples ist
	 * dann wird "umgebrochen", die Methode fügt das dann ein und beginnt wieder bei null
	 * @param currPos
	 * @param add
	 * @param samples
	 * @return
	 */
	public int skipSample(int currPos, int add, int samples)
	{
		// Wraps around the ring, e.g. 58 + 2 with 60 samples gives 0. samples must be positive and
		// currPos not negative, or the result is negative or % throws.
		return ((currPos + add) % samples);
	}


	/**
	 * Prüft, ob zu dem Zeitpunkt eine vertikale Gitterlinie gezeichnet werden soll: die Minuten seit Beginn der
	 * (12-Stunden-)Stunde müssen ein Vielfaches von verticalDashSpacing sein und die Sekunde kleiner als die Abtastverzögerung
	 * @param time
	 * @param delay
	 * @return
	 */
	private boolean isTimeCriteriumMet(long time, long delay)
	{
		// Calendar.HOUR is 0..11, so minutes count within the half day, e.g. 3:45 gives 225, a
		// multiple of 15.
		Calendar cal = Calendar.getInstance(Locale.GERMAN);
		cal.setTimeInMillis (time);
		boolean response = false;

		// Zero marks an unfilled slot.
		if (time == 0)
			return response;

		//Minuten sind ein Vielfaches von verticalDashSpacing und die Sekunde liegt in der ersten Abtastperiode
		if (((cal.get (Calendar.HOUR) * 60) + (cal.get (Calendar.MINUTE))) % verticalDashSpacing == 0
				&& cal.get (Calendar.SECOND) < (delay / 1000))
			response = true;

		return response;
	}

}
