/*
 * Models every value of the interpreted language as a tagged union: the type tag picks which of
 * the int, double, boolean or Vector fields holds the value. Each binary operator switches first
 * on the receiver's tag and then on the argument's, and returns a fresh Value; mixing int and
 * double promotes to double. Disallowed type pairs raise InvalidOperation, while tag combinations
 * with no case raise FatalError. neg, not, setVal, append and setIdxVal change the receiver in
 * place, and a list Vector can be shared between Values until getCopy duplicates it.
 */
import java.util.Iterator;
import java.util.Vector;

class Value
/* 
  hodnota techto typu budou pouzivana v celem interpretu jednak jako promenne, ale i zde budou parametry a navratove
  hodnoty predavany.
  
  nejsou pouzity tridni promenne typu Integer atd. ale puvodni typy int apod. pro potrebnou typovatelnost promennych
  operator pretypovani zatim neni implementovan
*/
{
  /**
   * Only the field matching type is meaningful; setVal writes just that field, so after switching
   * an INT 5 to DOUBLE the old intVal 5 is still there but ignored.
   */
  protected int intVal;
  protected double doubleVal;
  protected boolean boolVal;
  protected Vector list = null;  // je-li to list, je ukazatel "list" regulerni

  // konstanty udavajici typ hodnoty nebo operace
  public static final int INT = 0;
  public static final int DOUBLE = 1;
  public static final int BOOL = 2;
  public static final int LIST = 3;
  /**
   * Holds one of the four constants above; every switch in this class sends any other value to
   * FatalError, so a new kind of value needs a case in each switch.
   */
  protected int type;
  
  // metody pro zjisteni typu hodnoty
  public boolean isInt ()
  {
    return (this.type == INT);
  }
  public boolean isDouble ()
  {
    return (this.type == DOUBLE);
  }
  public boolean isBool ()
  {
    return (this.type == BOOL);
  }
  public boolean isList ()
  {
    return (this.type == LIST);
  }
  
  // "p" znamena "Print"
  public static void p(String s)
  {
    // Prints to standard output with a trailing newline and uses no instance state.
    System.out.println(s);
  }
  
  // klasicke konstruktory pro INT, DOUBLE, BOOL
  public Value (int val)
  {
    this.intVal = val;
    this.type = INT;
  }
  public Value (double val)
  {
    this.doubleVal = val;
    this.type = DOUBLE;
  }
  public Value (boolean val)
  {
    this.boolVal = val;
    this.type = BOOL;
  }
  // konstruktor pro datovy typ list je pouze pro specialni typ list
  public Value (String tname)
  {
    // Only the exact text "list" is accepted; calling equals on the literal means a null name also
    // ends in FatalError rather than a NullPointerException.
    if ("list".equals(tname))  {
      list = new Vector();
      type = LIST;
    }
    else
      throw new FatalError("Unknown value type: "+tname);
  }

  // konverze hodnoty na string, format by mel byt stejny jako reprezentace v interpretovanem jazyku
  public String toString()
  {
    switch (type) {
      case INT: return String.valueOf(intVal);
      case DOUBLE: return String.valueOf(doubleVal);
      case BOOL: return String.valueOf(boolVal);
      case LIST: 
        // Lists print in braces with ", " between elements, recursing into each element, so a list
        // of 1, 2.5 and an empty list prints as {1, 2.5, {}}.
        String s = "{";
        boolean first = true;
        Iterator i = list.iterator();
        while (i.hasNext()) {
          Value v = (Value) i.next();
          // first suppresses the separator before the first element only.
          if (!first)
            s += ", ";
          first = false;
          s += v.toString();
        }
        s += "}";
        return s;
      default: 
        throw new FatalError("invalid case");
    }
  }

  // zmena typu a hodnoty (polymorfni hodnota)
  public void setVal (Value t)
  {
    // Dispatches on the source's tag and overwrites this object in place, so every holder of this
    // reference sees the new value and type.
    switch (t.type) {
      case INT:
        intVal = t.intVal;
        type = INT;
        // Scalars keep list null, which is how equalLists recognises a non-list argument.
        list = null;
        break;
      case DOUBLE:
        doubleVal = t.doubleVal;
        type = DOUBLE;
        list = null;
        break;
      case BOOL:
        boolVal = t.boolVal;
        type = BOOL;
        list = null;
        break;
      case LIST: {
          // The Vector is shared, not copied: after a.setVal(b) with b a list, appending to either
          // a or b changes both; take getCopy first for an independent list.
          list = t.list;
          type = LIST;
        } break;
      default:
        throw new FatalError("invalid case: "+t.type);
    }
  }

  // metody pro ziskani zakladnich typu z hodnoty
  public int getInt ()
  {
    switch (type) {
      case INT: return intVal;
      // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
      case DOUBLE: return (int) doubleVal;
      // true maps to 1 and false to 0; getDouble does the same with 1.0 and 0.0.
      case BOOL: return (boolVal ? 1 : 0);
      case LIST: throw new InvalidOperation("getInt na list");
      default: throw new FatalError("invalid case");
    }
  }
  public double getDouble ()
  {
    switch (type) {
      case INT: return intVal;
      case DOUBLE: return doubleVal;
      case BOOL: return (boolVal ? 1.0 : 0.0);
      case LIST: throw new InvalidOperation("getDouble na list");
      default: throw new FatalError("invalid case");
    }
  }
  public boolean getBool ()
  {
    // No conversion here: only a BOOL passes, unlike getInt and getDouble which also accept
    // numbers and booleans.
    switch (this.type) {
      case INT: 
      case DOUBLE: 
      case LIST: 
        throw new InvalidOperation("getBool na ne-boolean");
      case BOOL: return this.boolVal;
      default: throw new FatalError("invalid case");
    }
  }

  
  // aritmeticke, logicke a porovnavaci operace
  public Value add (Value a)  // si+x
  {
    // int with int stays int and wraps on overflow as Java does (Integer.MAX_VALUE + 1 gives
    // Integer.MIN_VALUE), while a double on either side gives a double, e.g. 1 + 2.5 gives 3.5. A
    // LIST argument with a numeric receiver reaches the inner default and raises FatalError, not
    // InvalidOperation; sub, mul and div follow the same pattern.
    switch (type) {
      case INT:
        switch (a.type) {
          case INT:
            return new Value(intVal+a.intVal);
          case DOUBLE:
            return new Value(intVal+a.doubleVal);
          case BOOL:
            throw new InvalidOperation("scitani int a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case DOUBLE:
        switch (a.type) {
          case INT:
            return new Value(doubleVal+a.intVal);
          case DOUBLE:
            return new Value(doubleVal+a.doubleVal);
          case BOOL:
            throw new InvalidOperation("scitani real a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case BOOL: throw new InvalidOperation("scitani s bool hodnotou");
      case LIST: throw new InvalidOperation("scitani na list");
    default: throw new FatalError("invalid case");
    }
  }

  public Value sub (Value a)  // si-x
  {
    switch (type) {
      case INT:
        switch (a.type) {
          case INT:
            return new Value(intVal-a.intVal);
          case DOUBLE:
            return new Value(intVal-a.doubleVal);
          case BOOL:
            throw new InvalidOperation("odcitani int a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case DOUBLE:
        switch (a.type) {
          case INT:
            return new Value(doubleVal-a.intVal);
          case DOUBLE:
            return new Value(doubleVal-a.doubleVal);
          case BOOL:
            throw new InvalidOperation("odcitani real a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case BOOL: throw new InvalidOperation("odcitani od bool hodnoty");
      case LIST: throw new InvalidOperation("odcitani na list");
      default: throw new FatalError("invalid case");
    }
  }

  public Value mul (Value a)  // si*x
  {
    switch (type) {
      case INT:
        switch (a.type) {
          case INT:
            return new Value(intVal*a.intVal);
          case DOUBLE:
            return new Value(intVal*a.doubleVal);
          case BOOL:
            throw new InvalidOperation("nasobeni int a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case DOUBLE:
        switch (a.type) {
          case INT:
            return new Value(doubleVal*a.intVal);
          case DOUBLE:
            return new Value(doubleVal*a.doubleVal);
          case BOOL:
            throw new InvalidOperation("nasobeni real a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case BOOL: throw new InvalidOperation("nasobeni bool hodnoty");
      case LIST: throw new InvalidOperation("nasobeni na list");
      default: throw new FatalError("invalid case");
    }
  }

  public Value div (Value a)  // si/x
  {
    switch (type) {
      case INT:
        switch (a.type) {
          case INT:
            // Integer division truncates toward zero, so 7/2 gives 3 and -7/2 gives -3, while
            // 7/2.0 takes the next case and gives 3.5.
            return new Value(intVal/a.intVal);
          case DOUBLE:
            return new Value(intVal/a.doubleVal);
          case BOOL:
            throw new InvalidOperation("deleni int a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case DOUBLE:
        switch (a.type) {
          case INT:
            return new Value(doubleVal/a.intVal);
          case DOUBLE:
            return new Value(doubleVal/a.doubleVal);
          case BOOL:
            throw new InvalidOperation("deleni real a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case BOOL: throw new InvalidOperation("deleni bool hodnoty");
      case LIST: throw new InvalidOperation("deleni na list");
      default: throw new FatalError("invalid case");
    }
  }

  public Value mod (Value a)  // si%x
  {
    switch (type) {
      case INT:
        switch (a.type) {
          case INT:
            // Only int % int is allowed; the result takes the sign of the dividend, e.g. -7 % 3
            // gives -1.
            return new Value(intVal%a.intVal);
          case DOUBLE:
            throw new InvalidOperation("zbytek deleni int a double hodnot");
          case BOOL:
            throw new InvalidOperation("zbytek deleni int a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case DOUBLE:
        throw new InvalidOperation("zbytek deleni real hodnoty");
      case BOOL: throw new InvalidOperation("zbytek deleni bool hodnoty");
      case LIST: throw new InvalidOperation("zbytek deleni na list");
      default: throw new FatalError("invalid case");
    }
  }

  public Value pow (Value a)  // si^x
  {
    switch (type) {
      case INT:
        switch (a.type) {
          case INT:
            // Math.pow always returns double, so even 2^3 yields the DOUBLE 8.0, not an INT.
            return new Value(Math.pow(intVal,a.intVal));
          case DOUBLE:
            return new Value(Math.pow(intVal,a.doubleVal));
          case BOOL:
            throw new InvalidOperation("mocnina int a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case DOUBLE:
        switch (a.type) {
          case INT:
            return new Value(Math.pow(doubleVal,a.intVal));
          case DOUBLE:
            return new Value(Math.pow(doubleVal,a.doubleVal));
          case BOOL:
            throw new InvalidOperation("mocnina real a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case BOOL: throw new InvalidOperation("mocnina bool hodnoty");
      case LIST: throw new InvalidOperation("mocnina na list");
      default: throw new FatalError("invalid case");
    }
  }

  /**
   * neg and not change this value in place and return nothing, unlike the binary operators, which
   * leave both operands unchanged.
   */
  public void neg ()  // -si (nema operand)
  {
    switch (type) {
      case INT: this.intVal = -this.intVal; break;
      case DOUBLE: this.doubleVal = -this.doubleVal; break;
      case BOOL: throw new InvalidOperation("negace na bool");
      case LIST: throw new InvalidOperation("negace na list");
      default: throw new FatalError("invalid case");
    }
  }

  public void not ()  // not si  (nema operand)
  {
    if (this.type == BOOL)
      this.boolVal = !this.boolVal;
    else
      throw new InvalidOperation("not na ne-boolean");
  }

  public Value and (Value a)  // si and x
  {
    // Both operands arrive already evaluated, so nothing short-circuits at this level; a non-bool
    // on either side fails.
    if (this.type == BOOL && a.type == BOOL) 
      return new Value(this.boolVal && a.boolVal);
    else
      throw new InvalidOperation("'and' mezi ne-bool hodnotami");
  }
  
  public Value or (Value a)  // si or x
  {
    if (this.type == BOOL && a.type == BOOL) 
      return new Value(this.boolVal || a.boolVal);
    else
      throw new InvalidOperation("'or' mezi ne-bool hodnotami");
  }

  public Value le (Value a)  // si<=x
  {
    switch (type) {
      case INT:
        switch (a.type) {
          case INT:
            return new Value(intVal<=a.intVal);
          case DOUBLE:
            return new Value(intVal<=a.doubleVal);
          case BOOL:
            throw new InvalidOperation("porovnani int a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case DOUBLE:
        switch (a.type) {
          case INT:
            return new Value(doubleVal<=a.intVal);
          case DOUBLE:
            return new Value(doubleVal<=a.doubleVal);
          case BOOL:
            throw new InvalidOperation("porovnani real a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case BOOL: throw new InvalidOperation("porovnani bool hodnot");
      // Lists are ordered by size alone, so {5} <= {1, 2} is true whatever the elements; lt, ge
      // and gt do the same. A list against a scalar, or a scalar against a list, ends in
      // FatalError.
      case LIST: 
        if (a.type == LIST) {
          return new Value(list.size() <= a.list.size());
        }
          // porovnani listu s jinym typem konci fatalni chybou
        break;
      default: break;
    }
    throw new FatalError("invalid case");
  }

  public Value lt (Value a)  // si<x
  {
    switch (type) {
      case INT:
        switch (a.type) {
          case INT:
            return new Value(intVal<a.intVal);
          case DOUBLE:
            return new Value(intVal<a.doubleVal);
          case BOOL:
            throw new InvalidOperation("porovnani int a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case DOUBLE:
        switch (a.type) {
          case INT:
            return new Value(doubleVal<a.intVal);
          case DOUBLE:
            return new Value(doubleVal<a.doubleVal);
          case BOOL:
            throw new InvalidOperation("porovnani real a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case BOOL: throw new InvalidOperation("porovnani bool hodnot");
      case LIST: 
        if (a.type == LIST) {
          return new Value(list.size() < a.list.size());
        }
          // porovnani listu s jinym typem konci fatalni chybou
        break;
      default: break;
    }
    throw new FatalError("invalid case");
  }

  public Value ge (Value a)  // si>=x
  {
    switch (type) {
      case INT:
        switch (a.type) {
          case INT:
            return new Value(intVal>=a.intVal);
          case DOUBLE:
            return new Value(intVal>=a.doubleVal);
          case BOOL:
            throw new InvalidOperation("porovnani int a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case DOUBLE:
        switch (a.type) {
          case INT:
            return new Value(doubleVal>=a.intVal);
          case DOUBLE:
            return new Value(doubleVal>=a.doubleVal);
          case BOOL:
            throw new InvalidOperation("porovnani real a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case BOOL: throw new InvalidOperation("porovnani bool hodnot");
      case LIST: 
        if (a.type == LIST) {
          return new Value(list.size() >= a.list.size());
        }
          // porovnani listu s jinym typem konci fatalni chybou
        break;
      default: break;
    }
    throw new FatalError("invalid case");
  }

  public Value gt (Value a)  // si>x
  {
    switch (type) {
      case INT:
        switch (a.type) {
          case INT:
            return new Value(intVal>a.intVal);
          case DOUBLE:
            return new Value(intVal>a.doubleVal);
          case BOOL:
            throw new InvalidOperation("porovnani int a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case DOUBLE:
        switch (a.type) {
          case INT:
            return new Value(doubleVal>a.intVal);
          case DOUBLE:
            return new Value(doubleVal>a.doubleVal);
          case BOOL:
            throw new InvalidOperation("porovnani real a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case BOOL: throw new InvalidOperation("porovnani bool hodnot");
      case LIST: 
        if (a.type == LIST) {
          return new Value(list.size() > a.list.size());
        }
          // porovnani listu s jinym typem konci fatalni chybou
        break;
      default: break;
    }
    throw new FatalError("invalid case");
  }

  public Value eq (Value a)  // si=x
  {
    switch (type) {
      case INT:
        switch (a.type) {
          case INT:
            return new Value(intVal==a.intVal);
          case DOUBLE:
            // The int is widened to double before comparing, so 2 == 2.0 is true.
            return new Value(intVal==a.doubleVal);
          case BOOL:
            throw new InvalidOperation("porovnani int a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case DOUBLE:
        switch (a.type) {
          case INT:
            return new Value(doubleVal==a.intVal);
          case DOUBLE:
            return new Value(doubleVal==a.doubleVal);
          case BOOL:
            throw new InvalidOperation("porovnani real a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case BOOL:
        switch (a.type) {
          case INT:
          case DOUBLE:
            throw new InvalidOperation("porovnani bool a ciselne hodnoty");
          // Booleans compare only with booleans; against a list the inner default raises
          // FatalError.
          case BOOL: return new Value(boolVal==a.boolVal);
          default: throw new FatalError("invalid case");
        }
      // If a is not a list, a.list is null and equalLists throws InvalidOperation.
      case LIST: return new Value(equalLists(list, a.list));
      default: throw new FatalError("invalid case");
    }
  }

  // porovnani dvou listu prvek po prvku
  static     boolean equalLists(Vector l1, Vector l2)
    {
      if (l2 == null)
        throw new InvalidOperation("porovnani listu a ne-listu");
      // Different sizes decide the result at once, without looking at any element.
      if (l1.size() != l2.size())
        return false;
      for (int i = 0; i < l1.size(); i++) {
        Value v1 = (Value) (l1.get(i));
        Value v2 = (Value) (l2.get(i));
        // Elements are compared with eq, so nested lists are compared deeply; mixed element kinds
        // such as 1 against true raise InvalidOperation instead of giving false.
        if (!v1.eq(v2).getBool())
          return false;
      }
      return true;
    }

  public Value ne (Value a)  // si!=x
  {
    switch (type) {
      case INT:
        switch (a.type) {
          case INT:
            return new Value(intVal!=a.intVal);
          case DOUBLE:
            return new Value(intVal!=a.doubleVal);
          case BOOL:
            throw new InvalidOperation("porovnani int a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case DOUBLE:
        switch (a.type) {
          case INT:
            return new Value(doubleVal!=a.intVal);
          case DOUBLE:
            return new Value(doubleVal!=a.doubleVal);
          case BOOL:
            throw new InvalidOperation("porovnani real a bool hodnot");
          default: throw new FatalError("invalid case");
        }
      case BOOL:
        switch (a.type) {
          case INT:
          case DOUBLE:
            throw new InvalidOperation("porovnani bool a ciselne hodnoty");
          case BOOL: return new Value(boolVal!=a.boolVal);
          default: throw new FatalError("invalid case");
        }
      // Same as in eq when the argument is not a list.
      case LIST: return new Value(!equalLists(list, a.list));
      default: throw new FatalError("invalid case");
    }
  }

  // kopie hodnoty
  public Value getCopy ()
  {
    // Lists are rebuilt element by element through getCopy, so nested lists are copied deeply and
    // the copy shares no Vector with the original.
    switch (type) {
      case INT: return new Value(this.intVal);
      case DOUBLE: return new Value(this.doubleVal);
      case BOOL: return new Value(this.boolVal);
      case LIST: {
        Value lv = new Value("list");
        Iterator i = list.iterator();
        while (i.hasNext()) {
          Value v = (Value) i.next();
          lv.append(v.getCopy());
        }
        return lv;
        }
      default: throw new FatalError("invalid case");
    }
  }

  // metody pro pristup k datovym typum list
  public void append (Value val)
  {
    // Stores the given reference, not a copy, so a later setVal on val is visible inside the list.
    if (type == LIST) 
      list.add(val);
    else
      throw new InvalidOperation("append na ne-list");
  }
  public int getLength ()
  {
    if (type == LIST) 
      return list.size();
    else
      throw new InvalidOperation("getLength na ne-list");
  }
  public Value getIdxVal (int idx)
  {
    if (type == LIST)
      try {
        // Vector.get throws ArrayIndexOutOfBoundsException for an index below zero or at or past
        // the size, and this reports it as InvalidOperation with the index. The element returned
        // is the stored object itself, so changing it in place changes the list.
        return (Value) list.get(idx);
      } catch (java.lang.ArrayIndexOutOfBoundsException e) {
        throw new InvalidOperation("index mimo rozsah promenne typu list ("+idx+")");
      }
    else
      throw new InvalidOperation("getIdxVal na ne-list");
  }
  public void setIdxVal (Value val, int idx)
  {
    if (type == LIST) 
      try {
        // set only replaces an existing slot and never grows the list, so index 3 on a
        // three-element list fails; new elements go through append.
        list.set(idx, val);
      } catch (java.lang.ArrayIndexOutOfBoundsException e) {
        throw new InvalidOperation("index mimo rozsah promenne typu list ("+idx+")");
      }
    else
      throw new InvalidOperation("setIdxVal na ne-list");
  }
  
}
