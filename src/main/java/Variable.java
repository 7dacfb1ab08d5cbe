class Variable
{
  public String name;
  public Value value;

  // konstruktory
  public Variable (String n)  // prazdna (nulova) promenna daneho jmena
  {
    // Passing null makes the other constructor give an int 0 default.
    this (n, null);
  }

  public Variable (String n, Value v)
  {
    super();
    this.name = n;
    if (v == null) {
      this.value = new Value(0);  // vychozi hodnota je int 0
    } else {
      this.value = v;
    }
  }

  public String toString ()
  {
    return this.name+"="+value;
  }
  // jako toString(), double hodnoty se zkracuji na nejvyse 6 desetinnych mist
  public String toString (int num)
  {
    String v = value.toString();
    if (value.isDouble()) {
      int i = v.indexOf('.');
      // Cuts, not rounds, to six decimals, e.g. 3.14159265 becomes 3.141592; shorter values stay
      // unchanged.
      if (v.length() > i+7)
        v = v.substring(0, i+7);
    }
    return this.name+"="+v;
  }
  
}
