/*
 * Spans from a begin to an end Position, printed as a single position when both are equal and as
 * "begin-end" otherwise.
 */
package com.norrolix.dts.cmd.parse;

public class Location {    
  public Location (Position loc) {
    this.begin = this.end = loc;
  }
  public Location (Position begin, Position end) {
    this.begin = begin;
    this.end = end;
  }
  public String toString () {
    // Both ends null print as empty text.
    if(begin == null && end == null)
    {
        return "";
    }
    if (begin.equals (end))
      return begin.toString();
    else
      return begin.toString() + "-" + end.toString();
  }
  public Position begin;
  public Position end;
}
