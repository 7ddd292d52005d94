package belsaro.dataimport.messages;

import com.google.common.base.Converter;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import belsaro.utils.MailSender;

/**
 * This class represents a single Message occurring during the import.
 */
public class ImportMessage implements Comparable<ImportMessage> {

	// Import modules and sub modules
	private Source source;
	private String message;
	private List<Integer> lines;


	/**
	 * Creates a message whose affected lines are given as a comma separated list.
	 *
	 * @param source
	 * @param msg
	 * @param lines
	 * @throws IllegalArgumentException if the lines string is malformed
	 */
	public ImportMessage(Source source, String msg, String lines) throws IllegalArgumentException {
		this.source = source;
		this.message = msg;

		this.lines = convertAffectedLinesString(lines);
	}

	/**
	 * Each comma separated part goes through Guava's Integer.decode based converter. "3,7" gives
	 * [3, 7] and "010" gives 8. An empty string fails, and so does "3, 7" because of the space.
	 * Any bad part sends an error mail and throws IllegalArgumentException.
	 */
	private static List<Integer> convertAffectedLinesString(String s) {
		Converter<String, Integer> integerConverter = Ints.stringConverter();

		Iterator<String> it = Splitter.on(",").split(s).iterator();
		List<Integer> lines = new ArrayList<>();
		while(it.hasNext()) {
			String lineStr = it.next();

			try {
				Integer lineInt = integerConverter.convert(lineStr);
				lines.add(lineInt);
			} catch (NullPointerException | NumberFormatException e) {
				MailSender.sendErrorMail("Lines argument malformed " + e.toString());
				throw new IllegalArgumentException("Lines argument malformed");
			}
		}

		return lines;
	}

	/**
	 * Lines are copied into a new list, so later changes to the passed array do not affect the
	 * message.
	 */
	public ImportMessage(Source source, String msg, Integer ... lines) {
		this.source = source;
		this.message = msg;

		this.lines = new ArrayList<Integer>(lines.length);
		this.lines.addAll(Arrays.asList(lines));
	}

	public List<Integer> getLines() {
		return lines;
	}

	/**
	 * Sorts the stored list in place, so getLines returns the sorted order afterwards. [7, 3]
	 * gives "3,7".
	 */
	public String getLinesAsString() {
		Collections.sort(lines);
		return Joiner.on(",").join(lines);
	}

	public String getMessage() {
		return message;
	}

	public Source getSource() {
		return source;
	}

	/**
	 * Messages are ordered by their smallest affected line.
	 */
	@Override
	public int compareTo(ImportMessage o) {
		Integer smallestLine = Collections.min(lines);
		Integer smallestLineO = Collections.min(o.lines);
		return smallestLine - smallestLineO;
	}

	@Override
	public String toString() {
		return new StringBuilder(128)
			.append("ImportMessage[")
			.append("Source=(")
			.append(source.getComponentName())
			.append("-")
			.append(source.getSubcomponentName())
			.append("), ")
			.append("message=\"")
			.append(message)
			.append("\", ")
			.append("lines=")
			.append(Joiner.on(',').join(lines))
			.append("]")
			.toString();
	}

	/**
	 * Each object of ImportMessage.Source represents one component, optionally with one subcomponent.
	 * So if you request another source with the same parameters, it is the same object, not a different one with the same values.
	 */
	public static class Source {
		private static final Map<Source, Source> instances = new HashMap<>();

		private String componentName;
		private String subcomponentName;

		/**
		 * Same instance as getInstance(componentName, ""), because both key on equal sources and
		 * store "" as the subcomponent.
		 */
		public static Source getInstance(String componentName) {
			Source key = new Source(componentName);
			Source instance = instances.get(key);

			if (instance == null) {
				instance = key;
				instances.put(instance, instance);
			}

			return instance;
		}

		/**
		 * Instances are looked up by component and subcomponent. componentName must not be null,
		 * since it is hashed.
		 */
		public static Source getInstance(String componentName, String subcomponentName) {
			Source key = new Source(componentName, subcomponentName);
			Source instance = instances.get(key);

			if (instance == null) {
				instance = key;
				instances.put(instance, instance);
			}

			return instance;
		}

		/**
		 * Use the static getInstance() method to create and/or use sources.
		 * @param componentName
		 */
		private Source(String componentName){
			this.componentName = componentName;
			this.subcomponentName = "";
		}

		/**
		 * Use the static getInstance() method to create and/or use sources.
		 *
		 * @param componentName
		 * @param subcomponentName
		 */
		private Source(String componentName, String subcomponentName){
			this.componentName = componentName;
			this.subcomponentName = subcomponentName;
		}

		public String getComponentName(){
			return componentName;
		}

		public String getSubcomponentName(){
			return subcomponentName;
		}

		@Override public boolean equals(Object obj) {
			if (!(obj instanceof Source))
				return false;

			Source o = (Source)obj;
			boolean componentEqual = componentName.equals(o.getComponentName());
			// Two null subcomponents count as equal.
			boolean subcomponentEqual =
				(subcomponentName == null && o.getSubcomponentName() == null)
				||
				(
					subcomponentName != null &&
					o.getSubcomponentName() != null &&
					subcomponentName.equals(o.getSubcomponentName())
				);
			return componentEqual && subcomponentEqual;
		}

		@Override public int hashCode() {
			return calculateHashCode(componentName, subcomponentName);
		}

		private static int calculateHashCode(String componentName, String subcomponentName) {
			int result = 17;
			result = 31 * result + componentName.hashCode();
			result = 31 * result + (subcomponentName != null ? subcomponentName.hashCode() : 0);
			return result;
		}
	}
}
