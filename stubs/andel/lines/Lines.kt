// Stand-in for the host editor's API: what markup may add to an editor's lines.
package andel.lines

interface GutterWidget
interface Inlay
interface Interline
interface Postline
