/*
 * Each instance applies one fixed operation to an accumulator and an element, and most cases read
 * like fold or reduce steps. The operations cover character lookup, joining context elements into
 * text, merging or counting context elements, finding the last marker, failing a scope's job,
 * computing a retry time and mapping lists through a class reference. Arguments are cast per case,
 * so arguments of the wrong types throw ClassCastException.
 */
package unnamed;

import kotlin.Unit;

import java.lang.invoke.VarHandle;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

// Two-argument operation; the case index given at construction selects what it does.
public final class MultiOpFunction implements SuspendBlock {
    public final int caseIndex;

    public MultiOpFunction(int caseIndex) {
        this.caseIndex = caseIndex;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        int i = this.caseIndex;
        Unit unitValue = Unit.INSTANCE;
        // Default list configuration shared by the two list-mapping cases.
        ListConfig listConfig = Defaults.value;
        // num and found are used only by case 13; found also supplies the null result of case 12.
        Integer num = null;
        Object found = null;
        switch (i) {
            case 0:
                CharSequence charSequence = (CharSequence) first;
                int intValue = ((Integer) second).intValue();
                charSequence.getClass();
                // An index outside the sequence throws StringIndexOutOfBoundsException.
                return charSequence.charAt(intValue);
            case 1:
                StringHolder stringHolder = (StringHolder) first;
                int intValue2 = ((Integer) second).intValue();
                stringHolder.getClass();
                return Character.valueOf(stringHolder.value.charAt(intValue2));
            case 2:
                String str = (String) first;
                ContextElement contextElement = (ContextElement) second;
                contextElement.getClass();
                str.getClass();
                // An empty accumulator yields just the element's text; otherwise ", " joins them,
                // so "A" with B gives "A, B".
                return str.length() == 0 ? contextElement.toString() : str + ", " + contextElement;
            case 3:
                TaskContext context = (TaskContext) first;
                ContextElement element = (ContextElement) second;
                TaskContext element2 = element;
                context.getClass();
                element.getClass();
                // Removing the element's key first replaces any element with the same key. If
                // nothing remains, the element alone is the result.
                TaskContext context2 = context.minusKey(element.getKey());
                DispatcherHolder holder = DispatcherHolder.EMPTY;
                if (context2 != holder) {
                    WidgetTask widgetTask = WidgetTask.KIND_SEVEN;
                    // When the remaining context holds a KIND_SEVEN element, that element is taken
                    // out and placed as the first part of the pair, ahead of the new element and
                    // the rest.
                    KeyedElement keyedElement = (KeyedElement) context2.get(widgetTask);
                    if (keyedElement == null) {
                        element2 = new ContextPair(element, context2);
                    } else {
                        context2 = context2.minusKey(widgetTask);
                        if (context2 == holder) {
                            element2 = new ContextPair(keyedElement, element2);
                        } else {
                            element2 = new ContextPair(keyedElement, new ContextPair(element, context2));
                        }
                    }
                }
                return element2;
            case 4:
                Boolean bool = (Boolean) first;
                bool.booleanValue();
                ContextElement element3 = (ContextElement) second;
                // The Boolean is returned unchanged and the element is ignored; a null Boolean
                // throws when unboxed.
                return bool;
            case 5:
                TaskContext context3 = (TaskContext) first;
                // Cases 5 and 6 both add the element to the context with plus.
                return context3.plus((ContextElement) second);
            case 6:
                TaskContext context4 = (TaskContext) first;
                ContextElement context5 = (ContextElement) second;
                return context4.plus(context5);
            case 7:
                ScopeHolder scopeHolder = (ScopeHolder) first;
                Throwable th = (Throwable) second;
                scopeHolder.getClass();
                ChildTask childTask = scopeHolder.job;
                // A missing cause is replaced by a cancellation exception with a fixed message, so
                // the job always completes with a failure.
                if (th == null) {
                    th = new CancellationException("DataStore scope was cancelled before updateData could complete");
                }
                childTask.complete(new FailureWrapper(th, false));
                return unitValue;
            case 8:
                FlowHolder flowHolder = (FlowHolder) first;
                ValueCollector valueCollector = (ValueCollector) second;
                // Only null checks on both arguments; the result is always Unit.
                flowHolder.getClass();
                valueCollector.getClass();
                return unitValue;
            case 9:
                RetryPolicy retryPolicy = (RetryPolicy) first;
                int intValue3 = ((Integer) second).intValue();
                retryPolicy.getClass();
                // Exponential backoff in milliseconds, capped at one minute: attempt 1 waits 1000,
                // attempt 3 waits 4000, and attempt 7 would be 64000 but is capped at 60000.
                return Long.valueOf(Clocks.SYSTEM.now() + Math.min((long) (Math.pow(2.0d, intValue3 - 1) * 1000.0d), 60000L));
            case 10:
                int intValue5 = ((Integer) first).intValue();
                ContextElement element5 = (ContextElement) second;
                // Counts elements: the accumulator grows by one whatever the element is.
                return Integer.valueOf(intValue5 + 1);
            case 11:
                ClassRef classRef = (ClassRef) first;
                List list = (List) second;
                classRef.getClass();
                list.getClass();
                // The list is copied into an ArrayList using the default configuration, while the
                // original list is kept in the source given to mapAll.
                ArrayList list2 = FlowUtils.toArrayList(listConfig, list, true);
                list2.getClass();
                ListSource source = new ListSource(1);
                source.items = list;
                // The fence keeps the items assignment ordered before the source is handed on.
                VarHandle.storeStoreFence();
                return FlowUtils.mapAll(classRef, list2, source);
            case 12:
                ClassRef classRef2 = (ClassRef) first;
                List list3 = (List) second;
                classRef2.getClass();
                list3.getClass();
                ArrayList list4 = FlowUtils.toArrayList(listConfig, list3, true);
                list4.getClass();
                ListSource source2 = new ListSource(2);
                source2.items = list3;
                VarHandle.storeStoreFence();
                ValueSerializer result = FlowUtils.mapAll(classRef2, list4, source2);
                // A non-null mapped serializer is unwrapped; a null one gives null.
                return result != null ? JsonUtils.unwrapValue(result) : found;
            case 13:
                ContextElement contextElement2 = (ContextElement) second;
                if (contextElement2 instanceof MarkerElement) {
                    Object candidate = first;
                    if (candidate instanceof Integer) {
                        num = (Integer) candidate;
                        found = num;
                    }
                    // For a marker element, an Integer accumulator n gives the element itself when
                    // n is 0 and n + 1 otherwise; a non-Integer accumulator counts as 1 and gives
                    // 2.
                    int intValue4 = found != null ? num.intValue() : 1;
                    first = intValue4 == 0 ? contextElement2 : Integer.valueOf(intValue4 + 1);
                }
                return first;
            case 14:
                MarkerElement markerElement = (MarkerElement) first;
                ContextElement contextElement3 = (ContextElement) second;
                // A marker element replaces the accumulator, so a left fold ends with the last
                // marker seen.
                if (contextElement3 instanceof MarkerElement) {
                    return (MarkerElement) contextElement3;
                }
                // An element that is not a MarkerElement keeps the marker found so far.
                return markerElement;
            default:
                OpHolder opHolder = (OpHolder) first;
                ContextElement element4 = (ContextElement) second;
                if (element4 instanceof MarkerElement) {
                    TaskContext heldContext = opHolder.value;
                    throw null;
                }
                // An element that is not a marker leaves the holder unchanged.
                return opHolder;
        }
    }
}
