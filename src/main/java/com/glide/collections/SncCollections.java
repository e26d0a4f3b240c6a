package com.glide.collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Spliterator;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * Static utility functions for java.util.Collection JDK classes
 *
 */
public final class SncCollections
{
  private SncCollections()
  {
  }


  /**
   * Calculate the necessary capacity needed for a Map of the specified size.
   * 
   * This is based on the algorithm used to default the capacity in HashMap -
   * initial size is the max number of elements before a resize is needed.
   * 
   * @param numElements
   * @return The initial capacity
   */
  public static int mapSizeFor(int numElements)
  {
    // Capacity that holds numElements under HashMap's default 0.75 load factor without a resize:
    // 12 gives 48 / 3 + 1 = 17, and 17 * 0.75 = 12.75. Zero gives 1. Above 536,870,911 the
    // multiply overflows to a negative capacity, as do inputs below -1; HashMap constructors
    // reject that with IllegalArgumentException.
    return numElements * 4 / 3 + 1;
  }
  
  
  @SafeVarargs
  public static <E> Set<E> unmodifiableSetOf(E... elements)
  {
    // The set is built here, so no other reference can change it behind this view.
    return Collections.unmodifiableSet(setOf(elements));
  }
  
  
  @SafeVarargs
  public static <E> Set<E> setOf(E... elements)
  {
    // A null array, as opposed to no arguments, yields an empty set. Duplicates collapse by
    // equals(), and the returned set is mutable.
    return (elements == null) ? new HashSet<E>() : new HashSet<>(Arrays.asList(elements));
  }
  
  @SafeVarargs
  public static <K, V extends IKeyed<K>> Map<K, V> unmodifiableMapOf(V... elements)
  {
    return Collections.unmodifiableMap(mapOf(elements));
  }
  
    
  @SafeVarargs
  public static <K, V extends IKeyed<K>> Map<K, V> mapOf(V... elements)
  {
    // A null array becomes an empty map. When two elements share a key, the later one wins.
    return mapForCollection((elements == null) ? null : Arrays.asList(elements));
  }

  
  /**
   * Create a new Set of the specified size
   * 
   * @param numElements
   * @return
   */
  public static <E> Set<E> newHashSet(int numElements)
  {
    return new HashSet<E>(mapSizeFor(numElements));
  }
  
  /**
   * Create a new Map of the specified size
   * 
   * @param numElements
   * @return
   */
  public static <K, V> Map<K, V> newHashMap(int numElements)
  {
    return new HashMap<K, V>(mapSizeFor(numElements));
  }
  
  
  /**
   * Create a new LinkedMap of the specified size
   * 
   * @param numElements
   * @return
   */
  public static <K, V> Map<K, V> newLinkedHashMap(int numElements)
  {
    return new LinkedHashMap<K, V>(mapSizeFor(numElements));
  }

  
  /**
   * Create a map from a Collection. 
   * 
   * @param collection The collection to create the map for
   * 
   * @return A Map containing references to the values of the specified collection
   */
  public static <K, V extends IKeyed<K>> Map<K, V> mapForCollection(Collection<V> collection)
  {
    if (collection == null)
      return new HashMap<K, V>();
    
    // Presized for every element so filling it never triggers a rehash.
    Map<K, V> retval = new HashMap<K, V>(mapSizeFor(collection.size()));
    addToMap(retval, collection);
    return retval;
  }

  
  /**
   * Create a map from a Collection. 
   * 
   * @param collection The collection to create the map for
   * 
   * @return A Map containing references to the values of the specified collection
   */
  public static <K, V extends IKeyed<K>> Map<K, V> linkedMapForCollection(Collection<V> collection)
  {
    if (collection == null)
      return new LinkedHashMap<K, V>();
    
    // Keeps the collection's iteration order. A repeated key stays at the position of its first
    // occurrence but holds the later value.
    Map<K, V> retval = new LinkedHashMap<K, V>(mapSizeFor(collection.size()));
    addToMap(retval, collection);
    return retval;
  }

  
  /**
   * Add the specified elements to the given Map.
   * 
   * @param map      The map to add the elements to
   * @param elements A collection of elements to add to the Map
   * 
   * @return The number of unique keys added to the map
   */
  public static <K, V extends IKeyed<K>> int addToMap(Map<K, V> map, Iterable<V> elements)
  {
    int count = 0;
    // Neither elements nor any element may be null; key() is called on each, so both throw
    // NullPointerException. Keys are not checked, so a null key is stored if the map accepts one.
    for(V val : elements)
    {
      final V prev = map.put(val.key(), val);
      
      // Identity test. It counts new keys and keys whose value is replaced by a different object,
      // even an equal one. Re-putting the same instance is not counted, so with duplicates the
      // count can differ from how much the map grew.
      if (prev != val)
        ++count;
    }
    
    return count;
  }
  
  
  /**
   * Returns a new ArrayList containing all of the elements from 
   * the specified collection, preserving the original iteration order.
   * 
   * @param collection The collection to fill the list with.
   * 
   * @return the new ArrayList
   */
  public static <E> ArrayList<E> arrayList(Iterable<E> collection)
  {
    // A null Iterable yields an empty list rather than an exception.
    return arrayList((collection == null) ? null :  collection.iterator());
  }
  
  
  /**
   * Returns a new ArrayList containing all of the elements from 
   * the iterator
   * 
   * @param iterator the iterator
   * 
   * @return the new ArrayList
   */
  public static <E> ArrayList<E> arrayList(Iterator<E> iterator)
  {
    ArrayList<E> retval = new ArrayList<>();
    
    if (iterator != null)
    {
      // Drains the iterator, which is exhausted afterwards. An endless iterator never returns.
      while(iterator.hasNext())
        retval.add(iterator.next());
    }
    
    return retval;
  }

  
  /**
   * Turns a regular iterator into an unmodifiable one.
   * 
   * @param iterator
   * @return
   */
  public static <E> Iterator<E> unmodifiableIterator(Iterator<E> iterator)
  {
    // Null is rejected at wrap time rather than on first use of the wrapper. The queue and deque
    // wrappers below do the same.
    if (iterator == null)
      throw new NullPointerException();
    return new UnmodifiableIterator<E>(iterator);
  }  

  
  /**
   * Turns a regular ListIterator into an unmodifiable one.
   * 
   * @param listIterator
   * @return
   */
  public static <E> ListIterator<E> unmodifiableListIterator(ListIterator<E> listIterator)
  {
    if (listIterator == null)
      throw new NullPointerException();
    return new UnmodifiableListIterator<E>(listIterator);
  }
  
  
  /**
   * Return an unmodifiable  Queue
   * 
   * @return The Queue
   * 
   * @throws NullPointerException
   */
  public static <E> Queue<E> unmodifiableQueue(Queue<E> q)
  {
    if (q == null)
      throw new NullPointerException();
    return new UnmodifiableQueue<E>(q);
  }

  
  /**
   * Return an unmodifiable  Deque
   * 
   * @return The Deque
   * 
   * @throws NullPointerException
   */
  public static <E>  Deque<E> unmodifiableDeque(Deque<E> deque)
  {
    if (deque == null)
      throw new NullPointerException();
    return new UnmodifiableDeque<E>(deque);
  }

  
  
  /**
   * Overrides all modification methods with ones that throw 
   * UnsupportedOperationExceptions
   */
  static class UnmodifiableIterator<E> implements Iterator<E>
  {
    /**
     * ? extends E lets an iterator over a subtype be exposed as Iterator<E>. Only reads pass
     * through.
     */
    private final Iterator<? extends E>  fIterator;
    
    
    UnmodifiableIterator(Iterator<? extends E> iterator)
    {
      fIterator = iterator;
    }
    

    @Override
    public boolean hasNext()
    {
      return fIterator.hasNext();
    }

    
    
    @Override
    public E next()
    {
      return fIterator.next();
    }

    
    @Override
    public void forEachRemaining(Consumer<? super E> action)
    {
      fIterator.forEachRemaining(action);
    }


    @Override
    public void remove()
    {
      throw new UnsupportedOperationException();
    }
  }
    
  
  /**
   * Overrides all modification methods with ones that throw 
   * UnsupportedOperationExceptions
   */
  static class UnmodifiableListIterator<E> implements ListIterator<E>
  {
    private final ListIterator<E> fListIterator;


    UnmodifiableListIterator(ListIterator<E> listIterator)
    {
      fListIterator = listIterator;
    }
    

    @Override
    public boolean hasNext()
    {
      return fListIterator.hasNext();
    }
    
    
    @Override
    public E next()
    {
      return fListIterator.next();
    }


    @Override
    public boolean hasPrevious()
    {
      return fListIterator.hasPrevious();
    }


    @Override
    public E previous()
    {
      return fListIterator.previous();
    }


    @Override
    public int nextIndex()
    {
      return fListIterator.nextIndex();
    }


    @Override
    public int previousIndex()
    {
      return fListIterator.previousIndex();
    }


    @Override
    public void remove()
    {
      throw new UnsupportedOperationException();
    }


    @Override
    public void set(E e)
    {
      throw new UnsupportedOperationException();
    }


    @Override
    public void add(E e)
    {
      throw new UnsupportedOperationException();
    }
  }
  
  
  /**
   * Overrides all modification methods with ones that throw 
   * UnsupportedOperationExceptions
   */
  static class UnmodifiableQueue<E> implements Queue<E>
  {
    /**
     * A reference to the caller's queue, not a copy, so changes made directly to it show through.
     * equals, hashCode and toString are not delegated, so Object's versions apply.
     */
    private final Queue<E>   fQueue;
    
    
    UnmodifiableQueue(Queue<E> q)
    {
      fQueue = q;
    }
    

    @Override
    public int size()
    {
      return fQueue.size();
    }

    
    @Override
    public boolean isEmpty()
    {
      return fQueue.isEmpty();
    }

    
    @Override
    public boolean contains(Object o)
    {
      return fQueue.contains(o);
    }

    
    @Override
    public Iterator<E> iterator()
    {
      // Wrapped so that remove() on the iterator cannot change the queue.
      return new UnmodifiableIterator<E>(fQueue.iterator());
    }

    
    @Override
    public Object[] toArray()
    {
      return fQueue.toArray();
    }

    
    @Override
    public <T> T[] toArray(T[] a)
    {
      return fQueue.toArray(a);
    }

    
    @Override
    public boolean containsAll(Collection<?> c)
    {
      return fQueue.containsAll(c);
    }

    
    @Override
    public E element()
    {
      return fQueue.element();
    }

    
    @Override
    public E peek()
    {
      return fQueue.peek();
    }

    
    @Override
    public void forEach(Consumer<? super E> action)
    {
      fQueue.forEach(action);
    }

    
    @Override
    public Spliterator<E> spliterator()
    {
      return fQueue.spliterator();
    }

    
    @Override
    public Stream<E> stream()
    {
      return fQueue.stream();
    }

    
    @Override
    public Stream<E> parallelStream()
    {
      return fQueue.parallelStream();
    }

    
    @Override
    public boolean add(E e)
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public boolean remove(Object o)
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public boolean addAll(Collection<? extends E> c)
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public boolean removeAll(Collection<?> c)
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public boolean retainAll(Collection<?> c)
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public void clear()
    {
      throw new UnsupportedOperationException();      
    }

    
    @Override
    public boolean offer(E e)
    {
      throw new UnsupportedOperationException(); 
    }

    
    @Override
    public E remove()
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public E poll()
    {
      // poll removes the head, so it always throws, even on an empty queue, instead of returning
      // null. peek is the read-only form.
      throw new UnsupportedOperationException();
    }


    @Override
    public boolean removeIf(Predicate<? super E> filter)
    { 
      throw new UnsupportedOperationException();
    }
  }  
  
  
  /**
   * Overrides all modification methods with ones that throw 
   * UnsupportedOperationExceptions
   */
  static class UnmodifiableDeque<E> extends UnmodifiableQueue<E> implements Deque<E>
  {
    private final Deque<E> fDeque;

    
    UnmodifiableDeque(Deque<E> deque)
    {
      super(deque);
      // Same object as the superclass's fQueue, kept with its Deque type for the deque-only reads
      // below.
      fDeque = deque;
    }
    

    @Override
    public E getFirst()
    {
      return fDeque.getFirst();
    }

    
    @Override
    public E getLast()
    {
      return fDeque.getLast();
    }

    
    @Override
    public E peekFirst()
    {
      return fDeque.peekFirst();
    }

    
    @Override
    public E peekLast()
    {
      return fDeque.peekLast();
    }

    
    @Override
    public Iterator<E> descendingIterator()
    {
      // Wrapped for the same reason as iterator(): the raw descending iterator would allow
      // removal.
      return new UnmodifiableIterator<E>(fDeque.descendingIterator());
    }

    
    @Override
    public void addFirst(E e)
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public void addLast(E e)
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public boolean offerFirst(E e)
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public boolean offerLast(E e)
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public E removeFirst()
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public E removeLast()
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public E pollFirst()
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public E pollLast()
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public boolean removeFirstOccurrence(Object o)
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public boolean removeLastOccurrence(Object o)
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public void push(E e)
    {
      throw new UnsupportedOperationException();
    }

    
    @Override
    public E pop()
    {
      throw new UnsupportedOperationException();
    }
  }
}
