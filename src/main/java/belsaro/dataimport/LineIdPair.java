/*
 * Holds an immutable pair of a line number and an id, sorted by line.
 */
package belsaro.dataimport;

public class LineIdPair implements Comparable<LineIdPair>
{
  private final int line;
  private final int id;

  public LineIdPair(int line, int id)
  {
    this.line = line;
    this.id = id;
  }

  public int getLine()
  {
    return line;
  }

  public int getId()
  {
    return id;
  }

  @Override
  public int compareTo(LineIdPair o)
  {
    if (o == null) throw new NullPointerException();
    // Only the line is compared, so pairs with the same line but different ids compare as equal
    // (0).
    return Integer.valueOf(line).compareTo(o.line);
  }
}
